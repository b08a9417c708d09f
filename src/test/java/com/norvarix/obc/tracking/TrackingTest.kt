/*
 * Covers the track button end to end against TrackingServerStub. One AWB opens its details and is
 * stored; several open a list with the untracked ids first. Duplicates and empty fields are
 * refused, and server errors show in a dialog. serve() starts a one-off JDK HttpServer so a test
 * can choose the exact status and body the app receives.
 */
package com.norvarix.obc.tracking

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norvarix.obc.tracking.data.database.Database
import com.norvarix.obc.tracking.ui.dashboard.DashboardFragment
import com.norvarix.obc.tracking.ui.searh.ShipmentsListFragment
import com.norvarix.obc.tracking.ui.shipment.ShipmentDetailsFragment

import com.sun.net.httpserver.HttpServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.AppLauncher.Companion.settle
import stubs.TrackingServerStub

import java.net.InetAddress
import java.net.InetSocketAddress

class TrackingTest : AppTestBase() {

    /**
     * A single known AWB goes straight to its details, lands in history and shows the back and
     * share buttons.
     */
    @Test
    fun oneKnownAwbOpensItsDetailsAndIsStoredInHistory() {
        val activity = launch().get()
        activity.track("123-45678901")
        assertEquals("123-45678901", (activity.screen as ShipmentDetailsFragment).text(R.id.tvAwbNo))
        assertEquals(listOf("123-45678901"), Database.getInstance().loadHistory(null, null).map { it.trackingId })
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btnGoBack).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btnShare).visibility)
    }

    /**
     * Three AWBs, one of them unknown, give three adapter items, and a list rebuilt from saved
     * state still has three. The untracked header is at position 0 and 123-45678902 at position 2.
     * Clicking that row opens its details.
     */
    @Test
    fun severalAwbsOpenTheListWithTheUntrackedHeaderAndARowOpensItsDetails() {
        val activity = launch().get()
        activity.track("123-45678902", "999-00000000", "123-45678901")
        assertEquals(3, ((activity.screen as ShipmentsListFragment).requireView() as RecyclerView).adapter!!.itemCount)
        val rows = activity.recreateScreen(ShipmentsListFragment()).requireView() as RecyclerView
        assertEquals(3, rows.adapter!!.itemCount)
        fun row(position: Int) = rows.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals("# 999-00000000", row(0).findViewById<TextView>(R.id.tvUntrackedIds).text.toString())
        assertEquals("123-45678902", row(2).findViewById<TextView>(R.id.tvAwbNo).text.toString())
        row(2).findViewById<View>(R.id.llShipmentShortInfo).performClick()
        settle()
        assertEquals("123-45678902", (activity.screen as ShipmentDetailsFragment).text(R.id.tvAwbNo))
    }

    /**
     * The AWB is first tracked from the field, then the same id is set as deep link data. The
     * toast refuses it, and the container stays at four children, so no field was added.
     */
    @Test
    fun aDuplicateAwbIsRefusedWithAToast() {
        val controller = launch()
        controller.get().track("999-00000000")
        val dashboard = controller.get().screen as DashboardFragment
        dashboard.deepLinkData = "999-00000000"
        // The resume is what makes the dashboard read deepLinkData.
        controller.pause().resume()
        settle()
        assertEquals(controller.get().getString(R.string.txt_shipment_tracking_id_already_selected), ShadowToast.getTextOfLatestToast())
        assertEquals(4, controller.get().view<LinearLayout>(R.id.llTrackingContent).childCount)
    }

    /**
     * Tapping Track with the single field empty shows no dialog. Two unknown ids are then listed
     * one per line, each after "# ", and the app stays on the dashboard.
     */
    @Test
    fun onlyUnknownAwbsShowTheUntrackedDialogAndEmptyFieldsSendNothing() {
        val activity = launch().get()
        activity.track()
        assertNull(ShadowDialog.getLatestDialog())
        activity.track("999-00000000", "999-00000001")
        assertEquals("# 999-00000000\n# 999-00000001", dialogText())
        assertTrue(activity.screen is DashboardFragment)
    }

    /**
     * TrackingInteractor reads the property when constructed, so each case needs one built after
     * the change. A JSON error field gives its message, a 500 with no body gives the HTTP text and
     * a stopped server gives the connection message.
     */
    @Test
    fun anErrorAnswerAnHttpErrorOrAStoppedServerShowsItsMessage() {
        val activity = launch().get()
        fun trackAgainst(url: String): String {
            System.setProperty("tracking.server.url", url)
            activity.track("123-45678901")
            return dialogText()
        }
        assertEquals("Tracking is paused", trackAgainst(serve(200, """{"error": 7, "message": "Tracking is paused"}""")))
        assertEquals("The tracking server answered HTTP 500", trackAgainst(serve(500, "")))
        // A server created and then stopped leaves a URL where nothing listens, so the connection
        // fails.
        val stopped = TrackingServerStub().apply { stop() }.url
        assertTrue(trackAgainst(stopped).startsWith("The tracking server could not be reached"))
        assertTrue(activity.screen is DashboardFragment)
    }

    /**
     * Answers every path with the given status and body and returns the base URL to point the app
     * at.
     */
    private fun serve(status: Int, body: String): String {
        // Port 0 lets the system choose a free loopback port, read back from server.address below.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }
}
