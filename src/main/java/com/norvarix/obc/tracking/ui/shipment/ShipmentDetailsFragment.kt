/*
 * Shows one shipment: a header with waybill number, pieces, route and status, a timeline of
 * waypoints built from the routing legs, and a collapsible log grouped into booking, routing and
 * arrival messages. onViewCreated creates the preferences store, wires the time zone toggle and
 * the log expander, then fills everything from shipmentInfo, which is saved to and restored from
 * the instance state. getWayPoints turns the routing list into an ordered list of airports with
 * "UNDEFINED" placeholders for gaps. fillShipmentShortInfo then gives each waypoint a status from
 * the messages matched to its airport. Toggling the time zone stores the choice and redraws the
 * timeline and log.
 */
package com.norvarix.obc.tracking.ui.shipment

import ae.norvarix.erpmobile.data.preferences.AppPreferencesRepository
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.domain.repository.AppPreferences
import com.norvarix.obc.tracking.ui.MainActivity
import com.norvarix.obc.tracking.ui.common.BaseFragment
import com.norvarix.obc.tracking.ui.common.annotaion.Layout
import com.norvarix.obc.tracking.ui.shipment.model.WayPoint
import com.norvarix.obc.tracking.ui.widget.AwbMessageView.TimeZone
import com.norvarix.obc.tracking.ui.widget.MessageArrivalView
import com.norvarix.obc.tracking.ui.widget.MessageBookingView
import com.norvarix.obc.tracking.ui.widget.MessageRoutingView
import com.norvarix.obc.tracking.ui.widget.UndefinedWayPointView
import com.norvarix.obc.tracking.ui.widget.WayPointView
import java.util.LinkedList

@Layout(id = R.layout.fragment_shipment_details)
class ShipmentDetailsFragment : BaseFragment() {

    /**
     * Created in onViewCreated before initViews, which reads the stored time zone from it;
     * touching it earlier throws because it is lateinit.
     */
    lateinit var appPreferences: AppPreferences

    /**
     * Set by whoever shows the fragment, or restored from the saved state; onSaveInstanceState
     * writes it under KEY_SHIPMENT_INFO.
     */
    var shipmentInfo: ShipmentInfo? = null

    private val KEY_SHIPMENT_INFO = "shipment_info"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before initViews, which reads the preferred time zone through this field.
        appPreferences = AppPreferencesRepository(context!!)
        // Runs before filling so the toggle already reflects the stored zone when fillView asks
        // getTimeZone.
        initViews()
        // shipmentInfo has to be assigned before the view is created, or comes back from the saved
        // state when the fragment is recreated; when it is null nothing is filled and the time zone
        // toggle will throw on click.
        savedInstanceState?.getSerializable(KEY_SHIPMENT_INFO)?.let { shipmentInfo = it as ShipmentInfo }
        shipmentInfo?.apply {
            fillView(this)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved as Serializable so the restore in onViewCreated can cast it back; a null value
        // restores nothing.
        outState.putSerializable(KEY_SHIPMENT_INFO, shipmentInfo)
    }

    fun initViews() {
        val timeZone = appPreferences.getPreferredTimeZone()
        // Checked means UTC; the preference holds an enum name, so any other stored value leaves
        // the toggle unchecked and the zone LOCAL.
        requireView().findViewById<ToggleButton>(R.id.tbTimeZone).isChecked = timeZone == TimeZone.UTC.name
        // A ToggleButton flips isChecked before its click listener runs, so getTimeZone here
        // already returns the newly chosen zone, which is saved and used to rebuild the timeline
        // and log; the header takes no zone and is not redrawn.
        requireView().findViewById<ToggleButton>(R.id.tbTimeZone).setOnClickListener {
            appPreferences.setPreferredTimeZone(getTimeZone().name)
            fillShipmentShortInfo(shipmentInfo!!, getTimeZone())
            fillShipmentLog(shipmentInfo!!, getTimeZone())
        }
        requireView().findViewById<TextView>(R.id.tvShowDetailedLog).setOnClickListener {
            // isShown is false if the log or any ancestor is hidden; each tap flips the log
            // between GONE and VISIBLE, with the arrow pointing down when collapsed and up when
            // expanded.
            if (requireView().findViewById<LinearLayout>(R.id.llShipmentLog).isShown) {
                requireView().findViewById<LinearLayout>(R.id.llShipmentLog).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvShowDetailedLog).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_round_arrow_drop_down_24, 0)
            }
            else {
                requireView().findViewById<LinearLayout>(R.id.llShipmentLog).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvShowDetailedLog).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_round_arrow_drop_up_24, 0)
            }
        }
    }
    fun getTimeZone(): TimeZone {
        return if (requireView().findViewById<ToggleButton>(R.id.tbTimeZone).isChecked) TimeZone.UTC else TimeZone.LOCAL
    }
    fun fillView(shipmentInfo: ShipmentInfo) {
        requireView().findViewById<TextView>(R.id.tvAwbNo).text = shipmentInfo.awbNo
        // For example a pcs of 3 shows as "3 pcs.".
        requireView().findViewById<TextView>(R.id.tvPieces).text = "${shipmentInfo.pcs} pcs."
        // Builds "originCity (originIata/originIcao) ⇢ destCity (destIata/destIcao)"; a null part
        // is printed as the text null by the string template.
        val route = "${shipmentInfo.originCity} (${shipmentInfo.originIata}/${shipmentInfo.originIcao}) ⇢ ${shipmentInfo.destCity} (${shipmentInfo.destIata}/${shipmentInfo.destIcao})"
        requireView().findViewById<TextView>(R.id.tvOriginDest).text = route
        requireView().findViewById<TextView>(R.id.tvStatus).text = shipmentInfo.data?.status

        fillShipmentShortInfo(shipmentInfo, getTimeZone())
        fillShipmentLog(shipmentInfo, getTimeZone())
    }

    fun fillShipmentShortInfo(shipmentInfo: ShipmentInfo, timezone: TimeZone) {
        // Clearing first lets the toggle call this again without stacking duplicate views.
        requireView().findViewById<LinearLayout>(R.id.llShipmentShortInfo).removeAllViews()

        val waypoints: LinkedList<WayPoint> = getWayPoints(shipmentInfo)
        waypoints.forEachIndexed { index, waypoint ->
            if (waypoint.airport != "UNDEFINED") {
                val waypointView = WayPointView(context!!).apply {
                    val icon: Int = when (index) {
                        // The first and last positions, counted over placeholders as well, get the
                        // larger dot; with a single waypoint index 0 is both.
                        0, waypoints.lastIndex -> R.drawable.ic_circle_24dp
                        else -> R.drawable.ic_circle_18dp
                    }
                    setIcon(icon)
                    // Title is "airport -  destination" when the waypoint has a next airport,
                    // otherwise just the airport, as for the final waypoint whose destination is
                    // null.
                    val title = if (waypoint.destination?.isNotEmpty() == true) waypoint.airport + " -  "+ waypoint.destination else waypoint.airport
                    setTitle(title)
                    // The cast requires the fragment to be hosted by MainActivity; any other host
                    // throws ClassCastException.
                    setAccentColor((activity as MainActivity).getAccentColor())
                    // Later checks overwrite earlier ones: REACHED from bookings or legs, FINISHED
                    // from a leg with both ends actual, GOES_TO_NEXT_WAY_POINT if any leg left but
                    // has not arrived, REACHED again if arrivals exist, FINISHED if this is the
                    // delivery's last airport. E.g. legs (actual, actual) then (actual, not
                    // actual) give FINISHED, then GOES_TO_NEXT_WAY_POINT.
                    var wayPointStatus = WayPointView.Status.NOT_REACHED

                    //Booking messages
                    val bookingMessages = getBookingMessages(waypoint, shipmentInfo)
                    // Booking messages only set the status here; they are listed in the log, not
                    // under the waypoint.
                    if (bookingMessages.isNotEmpty()) {
                        wayPointStatus = WayPointView.Status.REACHED
                    }
                    //Routing messages
                    var isDepartedAllPassed = false

                    // Legs are matched by origin airport, so each leg is shown under the waypoint
                    // it departs from.
                    val routingMessages = getRoutingMessages(waypoint, shipmentInfo)
                    if(routingMessages.isNotEmpty()) {
                        wayPointStatus = WayPointView.Status.REACHED
                    }
                    routingMessages.forEach { routing ->
                        addSubView(MessageRoutingView(context).apply {
                            setAccentColor((activity as MainActivity).getAccentColor())
                            setMessage(routing, timezone, false)
                        })
                        if ((routing.data?.origin?.isActual == true) && (routing.data?.dest?.isActual != true)) isDepartedAllPassed = true
                        if ((routing.data?.origin?.isActual == true) && (routing.data?.dest?.isActual == true)) wayPointStatus = WayPointView.Status.FINISHED
                    }
                    if (isDepartedAllPassed ) {
                        wayPointStatus = WayPointView.Status.GOES_TO_NEXT_WAY_POINT
                    }
                    //Arrival messages
                    val arrivalMessages = getArrivalMessages(waypoint, shipmentInfo)
                    if (arrivalMessages.isNotEmpty()) {
                        addSubViewTitle("ARRIVAL")
                        // Overrides a GOES_TO_NEXT_WAY_POINT or FINISHED set by the routing step.
                        wayPointStatus = WayPointView.Status.REACHED
                    }
                    // Wins over every earlier result.
                    if(waypoint.airport == shipmentInfo.data?.delivery?.lastAirport) wayPointStatus = WayPointView.Status.FINISHED

                    arrivalMessages.forEach { message ->
                        addSubView(MessageArrivalView(context).apply {
                            setMessage(message, timezone, true)
                        })
                    }
                    setStatus(wayPointStatus)

                }
                requireView().findViewById<LinearLayout>(R.id.llShipmentShortInfo).addView(waypointView)
            }
            else {
                requireView().findViewById<LinearLayout>(R.id.llShipmentShortInfo).addView(UndefinedWayPointView(context!!))
            }
        }
    }

    /**
     * Section header for the log in the activity's accent color; like the waypoint views it needs
     * a MainActivity host.
     */
    fun getSubTitleView(title: String): TextView {
        return TextView(context!!).apply {
            text = title
            setTextColor((activity as MainActivity).getAccentColor())
            textSize = 16.0f
            isAllCaps = true
        }
    }
    fun fillShipmentLog(shipmentInfo: ShipmentInfo, timezone: TimeZone) {
        // Cleared for the same reason as the timeline; sections follow in booking, routing,
        // arrival order, each header added only when its list is non-empty.
        requireView().findViewById<LinearLayout>(R.id.llShipmentLog).removeAllViews()

        val bookingMessages = shipmentInfo.data?.booking?.messagesList
        if ((bookingMessages?.size ?: 0) > 0)  requireView().findViewById<LinearLayout>(R.id.llShipmentLog).addView(getSubTitleView("BOOKING"))
        bookingMessages?.forEach { message ->
            requireView().findViewById<LinearLayout>(R.id.llShipmentLog).addView(
                MessageBookingView(context!!).apply { setMessage(message, timezone, true) })
        }

        val routingMessages = shipmentInfo.data?.routingList
        if ((routingMessages?.size ?: 0) > 0) requireView().findViewById<LinearLayout>(R.id.llShipmentLog).addView(getSubTitleView("ROUTING"))
            routingMessages?.forEach { routing ->
                requireView().findViewById<LinearLayout>(R.id.llShipmentLog).addView(
                    MessageRoutingView(context!!).apply {
                        setAccentColor((activity as MainActivity).getAccentColor())
                        setMessage(routing, timezone, true)
                    })
            }

        // Delivery messages appear under the ARRIVAL header, the same label the timeline uses.
        val deliveryMessages = shipmentInfo.data?.delivery?.messagesList
        if ((deliveryMessages?.size ?: 0) > 0)requireView().findViewById<LinearLayout>(R.id.llShipmentLog).addView(getSubTitleView("ARRIVAL"))
        deliveryMessages?.forEach { message ->
            requireView().findViewById<LinearLayout>(R.id.llShipmentLog).addView(
                MessageArrivalView(context!!).apply { setMessage(message, timezone, true) })
        }
    }

    /**
     * Keeps the booking messages whose airport equals the waypoint's; returns an empty list when
     * the shipment has no booking data, so callers test isNotEmpty without null checks.
     */
    fun getBookingMessages(waipoint: WayPoint, shipmentInfo: ShipmentInfo): ArrayList<ShipmentInfo.ParcelData.Booking.Message> {
        val messages = arrayListOf<ShipmentInfo.ParcelData.Booking.Message>()
        shipmentInfo.data?.booking?.messagesList?.forEach { message ->
            if (message.airport.equals(waipoint.airport)) messages.add(message)
        }
        return messages
    }

    /**
     * Same filter over routing legs, comparing each leg's origin airport.
     */
    fun getRoutingMessages(waipoint: WayPoint, shipmentInfo: ShipmentInfo): ArrayList<ShipmentInfo.ParcelData.Routing> {
        val routingMessages: ArrayList<ShipmentInfo.ParcelData.Routing> = arrayListOf()
        shipmentInfo.data?.routingList?.forEach { routing ->
            if (routing.data?.origin?.airport.equals(waipoint.airport)) routingMessages.add(routing)
        }
        return routingMessages
    }

    fun getArrivalMessages(waipoint: WayPoint, shipmentInfo: ShipmentInfo): ArrayList<ShipmentInfo.ParcelData.Delivery.Message> {
        val messages = arrayListOf<ShipmentInfo.ParcelData.Delivery.Message>()
        shipmentInfo.data?.delivery?.messagesList?.forEach { message ->
            if (message.airport.equals(waipoint.airport)) messages.add(message)
        }
        return messages
    }

    /**
     * Walks the legs in order and adds a waypoint for each new origin, storing the leg's
     * destination as that waypoint's destination; missing names fall back to "origin" and
     * "destination".
     */
    private fun getWayPoints(shipmentInfo: ShipmentInfo): LinkedList<WayPoint> {
        val destination = "UNDEFINED"
        val wayPoints: LinkedList<WayPoint> = LinkedList()
        // This one placeholder instance is added for every gap.
        val undefindWaypoint = WayPoint(destination, false, null)

        // Example: legs A→B then B→C give (A, dest B), (B, dest C); legs A→B then D→E give (A, B),
        // placeholder, (D, E), because D is neither A nor B.
        shipmentInfo.data?.routingList?.forEach {routing ->
            //Check if is in registered in waypoints
            var isExsits = false
            wayPoints.forEachIndexed { index, waypoint ->
                if (waypoint.airport == routing.data?.origin?.airport) isExsits = true
                if (index != wayPoints.lastIndex) {
                    val nextWayPoint = wayPoints[index+1]
                    if ((waypoint.airport == routing.data?.origin?.airport) && (nextWayPoint.destination.equals(routing.data?.dest?.airport) || nextWayPoint.airport == routing.data?.dest?.airport)) {
                        isExsits = true
                    }
                }
            }
            if (!isExsits) {
                // The placeholder marks a break: the new origin matches neither the last airport
                // nor where the last leg was heading.
                if (wayPoints.isNotEmpty() && (wayPoints.last().airport != routing.data?.origin?.airport) && !(wayPoints.last().destination.equals(routing.data?.origin?.airport))) {
                    wayPoints.add(undefindWaypoint)
                }
                wayPoints.add(WayPoint(routing.data?.origin?.airport ?: "origin", routing.data?.origin?.isActual ?: false, routing.data?.dest?.airport ?: "destination"))
            }
        }
        try {
           // last() throws on an empty list and the catch swallows it, so a shipment with no
           // routing legs gets no waypoints at all, not even the final one.
           if ((wayPoints.last().airport != shipmentInfo.data?.delivery?.lastAirport)  && !(wayPoints.last().destination.equals(shipmentInfo.data?.delivery?.lastAirport))) {
                wayPoints.add(undefindWaypoint)
            }
            // With no delivery last airport the final entry is named UNDEFINED; the gap check
            // above also fails against null, so the list then ends in two placeholders.
            var lastFenceAirport = destination
            if (shipmentInfo.data?.delivery?.lastAirport != null ) {
                lastFenceAirport = shipmentInfo.data?.delivery?.lastAirport!!
            }

            var lastFenceAirportConfirmed = false
            if (shipmentInfo.data?.delivery?.isConfirmed == true ) {
                lastFenceAirportConfirmed = shipmentInfo.data?.delivery?.isConfirmed!!
            }

            // Continuing A→B, B→C with last airport C: the last waypoint's destination is C so no
            // placeholder is added, and C is appended with the delivery's confirmed flag.
            wayPoints.add(WayPoint(lastFenceAirport, lastFenceAirportConfirmed, null))
        }
        catch (e: Throwable) {}

        return wayPoints
    }
}
