/*
 * Describes the JSON of one shipment tracking response so that Gson can build it into immutable
 * objects. The root holds the waybill, its end airports and cities, a flat list of tracking
 * events, and a data block. That block nests booking, routing legs and delivery. Gson matches each
 * field by its SerializedName key, not by the Kotlin property name, so a property can be renamed
 * freely but editing a key string changes what is read. Every class implements Serializable and
 * lists are typed as ArrayList, so the whole tree can be written with Java serialization.
 */
package com.norvarix.obc.tracking.data.api.model.content

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Root of the parsed response. The JSON key id is read into errorCode, whatever the property name
 * suggests. Piece count (pcs) is kept as text here, while routing endpoints carry counts as Int,
 * so callers needing a number must parse it. Every field is nullable because Gson leaves absent or
 * null keys as null. Gson can also fill a Kotlin data class without running its constructor, so a
 * non-null type would not stop nulls from appearing.
 */
data class ShipmentInfo(
    @SerializedName("id")
    val errorCode: String?,
    @SerializedName("awb_no")
    val awbNo: String?,
    @SerializedName("master_awb_no")
    val masterAwbNo: String?,
    @SerializedName("pcs")
    val pcs: String?,
    @SerializedName("origin_iata")
    val originIata: String?,
    @SerializedName("origin_icao")
    val originIcao: String?,
    @SerializedName("dest_iata")
    val destIata: String?,
    @SerializedName("dest_icao")
    val destIcao: String?,
    @SerializedName("origin_city")
    val originCity: String?,
    @SerializedName("dest_city")
    val destCity: String?,
    @SerializedName("tracking")
    val trackingList: ArrayList<TrackingPoint>?,
    @SerializedName("data")
    val data: ParcelData?
): Serializable {
    /**
     * One event in the flat tracking list, with every value kept as a string. Keys such as
     * flight.type or load.call_sign are literal JSON names containing a dot, because Gson does not
     * treat dots as paths. For example, {"flight.type":"x"} fills flightType.
     * {"flight":{"type":"x"}} leaves it null. Dates come in pairs, as a plain value and a _local
     * value, and are left unparsed. Any comparison or sorting is up to the caller.
     */
    data class TrackingPoint(
        @SerializedName("awb_id")
        val awbId: String?,
        @SerializedName("piece_id")
        val pieceId: String?,
        @SerializedName("airport_id")
        val airportId: String?,
        @SerializedName("awb_flight_id")
        val awbFlightId: String?,
        @SerializedName("action_date")
        val actionDate: String?,
        @SerializedName("stage")
        val stage: String?,
        @SerializedName("status")
        val status: String?,
        @SerializedName("message_id")
        val messageId: String?,
        @SerializedName("create_date")
        val createDate: String?,
        @SerializedName("action_date_local")
        val actionDateLocal: String?,
        @SerializedName("awb_no")
        val awbNo: String?,
        @SerializedName("flight.type")
        val flightType: String?,
        @SerializedName("load.waypoint_id")
        val loadWayPointId: String?,
        @SerializedName("load.planned_departure_date")
        val loadPlannedDepartureDate: String?,
        @SerializedName("load.actual_departure_date")
        val loadActualDepartureDate: String?,
        @SerializedName("load.planned_departure_date_local")
        val loadPlannedDepartureDateLocal: String?,
        @SerializedName("load.actual_departure_date_local")
        val loadActualDepartureDateLocal: String?,
        @SerializedName("load.actual_origin_iata")
        val loadActualOriginIata: String?,
        @SerializedName("load.actual_origin_icao")
        val loadActualOriginIcao: String?,
        @SerializedName("load.call_sign")
        val loadCallSign: String?,
        @SerializedName("offload.actual_origin_iata")
        val offloadActualOriginIata: String?,
        @SerializedName("offload.actual_origin_icao")
        val offloadActualOriginIcao: String?,
        @SerializedName("offload.planned_arrival_date")
        val offloadPlannedArrivalDate: String?,
        @SerializedName("offload.actual_arrival_date")
        val offloadActualArrivalDate: String?,
        @SerializedName("offload.planned_arrival_date_local")
        val offloadPlannedArrivalDateLocal: String?,
        @SerializedName("offload.actual_arrival_date_local")
        val offloadActualArrivalDateLocal: String?,
        @SerializedName("piece.qty")
        val pieceQty: String?,
        @SerializedName("piece.hawb_no")
        val pieceHawbNo: String?,
        @SerializedName("piece.weight")
        val pieceWeight: String?,
        @SerializedName("piece.ch_weight")
        val pieceChWeight: String?,
        @SerializedName("awb.awb_no")
        val awbAwbNo: String?,
        @SerializedName("awb.pcs")
        val awbPcs: String?,
        @SerializedName("awb.origin_iata")
        val awbOriginIata: String?,
        @SerializedName("awb.origin_icao")
        val awbOriginIcao: String?,
        @SerializedName("awb.dest_iata")
        val awbDestIata: String?,
        @SerializedName("awb.dest_icao")
        val awbDestIcao: String?,
        @SerializedName("awb.weight")
        val awbWeight: String?,
        @SerializedName("awb.ch_weight")
        val awbChWeight: String?,
        @SerializedName("airport")
        val airport: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("message")
        val message: String?,
        @SerializedName("flight_id")
        val flightId: String?,
        @SerializedName("date")
        val date: String?,
        @SerializedName("time")
        val time: String?,
        @SerializedName("date_local")
        val dateLocal: String?,
        @SerializedName("time_local")
        val timeLocal: String?
    ): Serializable

    /**
     * Nested block under the data key that groups booking, routing and delivery. It also carries
     * its own status string, separate from the status of each tracking event.
     */
    data class ParcelData(
        @SerializedName("booking")
        val booking: Booking?,
        @SerializedName("routing")
        val routingList: ArrayList<Routing>?,
        @SerializedName("delivery")
        val delivery: Delivery?,
        @SerializedName("status")
        val status: String?
    ): Serializable {
        /**
         * Booking stage of the shipment. The confirmed flag is a nullable Boolean, so it has three
         * states: true, false, or null when the key is missing or null. Callers should not treat
         * null as false without meaning to.
         */
        data class Booking(
            @SerializedName("messages")
            val messagesList: ArrayList<Message>?,
            @SerializedName("confirmed")
            val isConfirmed: Boolean?,
            @SerializedName("last_airport")
            val lastAirport: String?,
            @SerializedName("date")
            val date: String?,
            @SerializedName("date_local")
            val dateLocal: String?
        ): Serializable {
            /**
             * Booking message entry. It is a separate type from Delivery.Message despite having
             * identical fields, so values of the two cannot be passed where the other is expected.
             */
            data class Message(
                @SerializedName("date")
                val date: String?,
                @SerializedName("date_local")
                val dateLocal: String?,
                @SerializedName("status")
                val status: String?,
                @SerializedName("airport")
                val airport: String?,
                @SerializedName("message")
                val message: String?,
                @SerializedName("time")
                val time: String?,
                @SerializedName("time_local")
                val timeLocal: String?
            ): Serializable
        }

        /**
         * One routing leg. Unlike booking and delivery, its messages key is read as plain strings
         * rather than message objects, so a JSON object in that array would fail the parse.
         */
        data class Routing(
            @SerializedName("messages")
            val messagesList: ArrayList<String>?,
            @SerializedName("data")
            val data: RoutingData?
        ): Serializable {
            /**
             * Endpoints of a leg. The short keys orig and dest map onto the properties origin and
             * dest, and both endpoints share one type.
             */
            data class RoutingData(
                @SerializedName("orig")
                val origin: UndefinedObjectFromRadchenko?,
                @SerializedName("dest")
                val dest: UndefinedObjectFromRadchenko?
            ): Serializable {
                /**
                 * Shape shared by both leg endpoints. The fields pcs, pcs_total and time_full are
                 * numeric types, so a non-numeric value in any of them makes Gson throw, and the
                 * whole response fails to parse. The fields date, time and their _local versions
                 * stay as text.
                 */
                data class UndefinedObjectFromRadchenko(
                    @SerializedName("icon")
                    val icon: String?,
                    @SerializedName("airport")
                    val airport: String?,
                    @SerializedName("flight_id")
                    val flightId: String?,
                    @SerializedName("actual")
                    val isActual: Boolean?,
                    @SerializedName("date")
                    val date: String?,
                    @SerializedName("time")
                    val time: String?,
                    @SerializedName("date_local")
                    val dateLocal: String?,
                    @SerializedName("time_local")
                    val timeLocal: String?,
                    @SerializedName("time_type")
                    val timeType: String?,
                    @SerializedName("status")
                    val status: String?,
                    @SerializedName("pcs")
                    val pcs: Int?,
                    @SerializedName("pcs_total")
                    val pcsTotal: Int?,
                    @SerializedName("flight_no")
                    val flightNo: String?,
                    @SerializedName("time_full")
                    val timeFull: Long?
                ): Serializable
            }
        }

        /**
         * Delivery stage, with the same fields and the same three-state confirmed flag as Booking.
         * The two are independent classes, so a change to one does not carry over to the other.
         */
        data class Delivery(
            @SerializedName("messages")
            val messagesList: ArrayList<Message>?,
            @SerializedName("confirmed")
            val isConfirmed: Boolean?,
            @SerializedName("last_airport")
            val lastAirport: String?,
            @SerializedName("date")
            val date: String?,
            @SerializedName("date_local")
            val dateLocal: String?
        ): Serializable {
            /**
             * Delivery message entry, field for field the same as Booking.Message but a distinct
             * nested type.
             */
            data class Message(
                @SerializedName("date")
                val date: String?,
                @SerializedName("date_local")
                val dateLocal: String?,
                @SerializedName("status")
                val status: String?,
                @SerializedName("airport")
                val airport: String?,
                @SerializedName("message")
                val message: String?,
                @SerializedName("time")
                val time: String?,
                @SerializedName("time_local")
                val timeLocal: String?
            ): Serializable
        }
    }
}
