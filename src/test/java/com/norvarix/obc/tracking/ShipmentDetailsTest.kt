/*
 * Covers ShipmentDetailsFragment: the stops drawn from a shipment's routing legs, the detailed log
 * shown on demand, the time-zone toggle carried over to the next shipment and to a rebuilt
 * fragment, and the status text of one routing message. Shipments come from the server fixture or
 * from small JSON written in the tests and parsed by Gson into ShipmentInfo.
 */
package com.norvarix.obc.tracking

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton

import com.google.gson.Gson
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.ui.shipment.ShipmentDetailsFragment
import com.norvarix.obc.tracking.ui.widget.AwbMessageView
import com.norvarix.obc.tracking.ui.widget.MessageRoutingView
import com.norvarix.obc.tracking.ui.widget.UndefinedWayPointView
import com.norvarix.obc.tracking.ui.widget.WayPointView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

import stubs.AppLauncher.Companion.settle
import stubs.AppLauncher.Companion.visibleTexts

class ShipmentDetailsTest : AppTestBase() {

    /**
     * llShipmentShortInfo holds one view per stop, in route order.
     */
    private fun ShipmentDetailsFragment.stops() = requireView().findViewById<LinearLayout>(R.id.llShipmentShortInfo)

    /**
     * For 123-45678901 the legs do not all meet, so an UndefinedWayPointView sits between the
     * first and second WayPointView. The first stop is complete, at progress 100. The log stays
     * hidden until tapped and hides again on a second tap.
     */
    @Test
    fun detailsShowTheStopsWithStatusesMessagesAGapAndTheLogOnDemand() {
        val activity = launch().get()
        activity.track("123-45678901")
        val details = activity.screen as ShipmentDetailsFragment
        assertEquals("Dubai (DXB/OMDB) ⇢ London (LHR/EGLL)", details.text(R.id.tvOriginDest))
        val stops = details.stops()
        assertEquals(listOf(WayPointView::class, UndefinedWayPointView::class, WayPointView::class, WayPointView::class),
            (0 until stops.childCount).map { stops.getChildAt(it)::class })
        val departure = stops.getChildAt(0)
        assertEquals("DXB -  FRA", departure.findViewById<TextView>(R.id.tvWayPointTitle).text.toString())
        assertEquals(100, departure.findViewById<ProgressBar>(R.id.vProgress).progress)
        assertEquals("Departed / Arrived", departure.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertTrue(visibleTexts(stops.getChildAt(2)).containsAll(listOf("ARRIVAL", "Trucked from FRA to CDG")))

        val log = details.requireView().findViewById<LinearLayout>(R.id.llShipmentLog)
        assertEquals(View.GONE, log.visibility)
        details.requireView().findViewById<View>(R.id.tvShowDetailedLog).performClick()
        assertTrue(visibleTexts(log).containsAll(listOf("BOOKING", "Booking confirmed for 3 pieces", "ROUTING", "ARRIVAL")))
        details.requireView().findViewById<View>(R.id.tvShowDetailedLog).performClick()
        assertEquals(View.GONE, log.visibility)
    }

    /**
     * Toggling moves the origin time of the first shipment from 08:10 to 04:10. The checked state
     * stays for the next shipment opened. After recreateScreen rebuilds the fragment from saved
     * state, the AWB is kept and toggling again shows the other zone.
     */
    @Test
    fun theTimeZoneToggleRedrawsTheTimesAndIsRestoredForTheNextShipment() {
        val activity = launch().get()
        activity.track("123-45678901")
        val details = activity.screen as ShipmentDetailsFragment
        assertEquals("2026-12-02  08:10", details.text(R.id.tvTimeOrigin))
        details.requireView().findViewById<ToggleButton>(R.id.tbTimeZone).performClick()
        assertEquals("2026-12-02  04:10", details.text(R.id.tvTimeOrigin))

        activity.navigateToShipmentDetails(shipment("123-45678902"))
        settle()
        val next = activity.screen as ShipmentDetailsFragment
        assertTrue(next.requireView().findViewById<ToggleButton>(R.id.tbTimeZone).isChecked)
        assertEquals("2026-11-28  21:00", next.text(R.id.tvTimeOrigin))

        val recreated = activity.recreateScreen(ShipmentDetailsFragment())
        assertEquals("123-45678902", recreated.text(R.id.tvAwbNo))
        recreated.requireView().findViewById<ToggleButton>(R.id.tbTimeZone).performClick()
        assertEquals("2026-11-29  00:00", recreated.text(R.id.tvTimeOrigin))
    }

    /**
     * Traced cases: legs A-B, C-D with last airport D give A-B, a gap, C-D, then D. Legs A-B, B-C,
     * A-B with C give A-B, B-C, C, so the repeated A-B leaves no stop. A null last airport after
     * A-B gives two gaps. No legs give no stops at all.
     */
    @Test
    fun stopsFollowTheLegsWithAGapWhereTheyDoNotMeet() {
        val activity = launch().get()
        // Minimal JSON for one routing leg, holding only the two airports.
        fun leg(from: String, to: String) = """{"data": {"orig": {"airport": "$from"}, "dest": {"airport": "$to"}}}"""
        fun stops(lastAirport: String?, vararg legs: String): List<String> {
            // A null lastAirport is written as a bare JSON null rather than a quoted string.
            val json = """{"awb_no": "1", "data": {"routing": [${legs.joinToString()}], "delivery": {"last_airport": ${lastAirport?.let { "\"$it\"" }}}}}"""
            activity.navigateToShipmentDetails(Gson().fromJson(json, ShipmentInfo::class.java))
            settle()
            val stops = (activity.screen as ShipmentDetailsFragment).stops()
            // Any child that is not a WayPointView, such as the gap view, is reported as "?".
            return (0 until stops.childCount).map { (stops.getChildAt(it) as? WayPointView)?.findViewById<TextView>(R.id.tvWayPointTitle)?.text?.toString() ?: "?" }
        }
        assertEquals(listOf("A -  B", "?", "C -  D", "D"), stops("D", leg("A", "B"), leg("C", "D")))
        assertEquals(listOf("A -  B", "B -  C", "C"), stops("C", leg("A", "B"), leg("B", "C"), leg("A", "B")))
        assertEquals(listOf("A -  B", "?", "?"), stops(null, leg("A", "B")))
        assertEquals(emptyList<String>(), stops("D"))
    }

    /**
     * Departed at the origin reads "Departed from A to B" and Arrived at the destination reads
     * "Arrived to B from A". Both together give "Departed / Arrived", and Planned on both sides
     * shows as "Planned".
     */
    @Test
    fun routingStatusReadsDepartedArrivedOrBoth() {
        val view = MessageRoutingView(RuntimeEnvironment.getApplication())
        fun status(origin: String, dest: String): String {
            val json = """{"data": {"orig": {"airport": "A", "status": "$origin"}, "dest": {"airport": "B", "status": "$dest"}}}"""
            view.setMessage(Gson().fromJson(json, ShipmentInfo.ParcelData.Routing::class.java), AwbMessageView.TimeZone.UTC, true)
            return view.findViewById<TextView>(R.id.tvStatus).text.toString()
        }
        assertEquals("Departed from A to B", status("Departed", "Planned"))
        assertEquals("Arrived to B from A", status("Planned", "Arrived"))
        assertEquals("Planned", status("Planned", "Planned"))
        assertEquals("Departed / Arrived", status("Departed", "Arrived"))
    }
}
