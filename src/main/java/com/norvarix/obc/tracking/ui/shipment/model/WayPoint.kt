/*
 * Holds one airport stop on a shipment route, with an actual flag and an optional destination.
 */
package com.norvarix.obc.tracking.ui.shipment.model

data class WayPoint(
    var airport: String,
    var isActual: Boolean = false,
    var destination: String?
) {

    /**
     * Equality and hash look only at airport, so stops differing just in isActual or destination
     * collide in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WayPoint

        if (airport != other.airport) return false

        return true
    }

    override fun hashCode(): Int {
        return airport.hashCode()
    }

    override fun toString(): String {
        return "WayPoint(airport=$airport, isActual=$isActual, destination=$destination)"
    }

}
