/*
 * Covers the search history: rows written by tracking or straight through Database, their display
 * on the dashboard, tap to track again, long press to copy, deleting one row, clearing all and
 * keeping rows across a restart. Rows are keyed by tracking id, so storing an id again updates its
 * row instead of adding a second one.
 */
package com.norvarix.obc.tracking

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norvarix.obc.tracking.data.database.Database
import com.norvarix.obc.tracking.data.database.model.DatabaseConstant
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo
import com.norvarix.obc.tracking.ui.MainActivity
import com.norvarix.obc.tracking.ui.shipment.ShipmentDetailsFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.AppLauncher.Companion.settle

class HistoryTest : AppTestBase() {

    /**
     * A getter, so the singleton is fetched on each use rather than kept by the test.
     */
    private val database get() = Database.getInstance()

    private fun MainActivity.history() = view<LinearLayout>(R.id.llHistory)

    /**
     * The AWB text of every row in llHistory, in display order.
     */
    private fun MainActivity.historyAwbs() =
        (0 until history().childCount).map { history().getChildAt(it).findViewById<TextView>(R.id.tvAwbNo).text.toString() }

    /**
     * Tracking the same AWB twice leaves one row. Its details show the last status from the
     * fixture and a time matched only by pattern, since the time depends on when the test runs.
     */
    @Test
    fun aFoundShipmentIsListedWithItsStatusAndTrackingItAgainUpdatesItsRow() {
        val activity = launch().get()
        repeat(2) {
            activity.track("123-45678901")
            activity.onBackPressed()
            settle()
        }
        assertEquals(listOf("123-45678901"), activity.historyAwbs())
        val details = activity.history().getChildAt(0).findViewById<TextView>(R.id.tvDetails).text.toString()
        assertTrue(details, details.matches(Regex("Last status \"In transit\"\ndue to \\d\\d \\w+ \\d{4} \\d\\d:\\d\\d")))
    }

    /**
     * Seeds one row in the database before launch, so the dashboard lists it at start. A long
     * press puts its AWB on the clipboard with a toast; a tap opens its details.
     */
    @Test
    fun tapTracksARowAgainAndLongPressCopiesItsAwb() {
        database.storeSearchInfo(SearchInfo("123-45678902", "Delivered", 0))
        val activity = launch().get()
        val row = activity.history().getChildAt(0).findViewById<View>(R.id.trRoot)
        row.performLongClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123-45678902", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied to Clip Board!", ShadowToast.getTextOfLatestToast())
        row.performClick()
        settle()
        assertEquals("123-45678902", (activity.screen as ShipmentDetailsFragment).text(R.id.tvAwbNo))
    }

    /**
     * With two rows seeded, the first child is the row for 123-45678901. Confirming the dialog
     * deletes only that one and keeps the other.
     */
    @Test
    fun theDeleteIconAsksThenDeletesJustThatRow() {
        database.storeSearchInfo(SearchInfo("123-45678901", "In transit", 0))
        database.storeSearchInfo(SearchInfo("123-45678902", "Delivered", 0))
        val activity = launch().get()
        activity.history().getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        assertEquals("Are you sure you want to delete 123-45678901 from history", dialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(listOf("123-45678902"), activity.historyAwbs())
    }

    /**
     * A second launch after the first activity is destroyed still lists the row, so it was stored
     * in the database and not just on screen. Clear history then empties the table and swaps the
     * list for the placeholder, hiding its own button.
     */
    @Test
    fun historySurvivesARestartAndClearHistoryEmptiesIt() {
        val first = launch()
        first.get().track("123-45678901")
        // Runs the lifecycle down to destroy, as when the user leaves the app.
        first.pause().stop().destroy()
        val activity = launch().get()
        assertEquals(listOf("123-45678901"), activity.historyAwbs())
        activity.view<View>(R.id.btnClearSearchHistory).performClick()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.vNoHistoryPlaceholder).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.btnClearSearchHistory).visibility)
        assertTrue(database.loadHistory(null, null).isEmpty())
    }

    /**
     * Works on Database alone. Storing A again returns 1 and replaces both its status and
     * timestamp. loadHistory with a null selection returns all rows, A before B, and with ID = ?
     * only the match. Delete matches by tracking id alone, as the empty status and zero timestamp
     * show.
     */
    @Test
    fun storingAStoredIdUpdatesItsRowAndDeleteRemovesOnlyThatRow() {
        database.storeSearchInfo(SearchInfo("A", "Booked", 1))
        database.storeSearchInfo(SearchInfo("B", "Booked", 2))
        assertEquals(1, database.storeSearchInfo(SearchInfo("A", "Delivered", 3)))
        assertEquals(listOf(SearchInfo("A", "Delivered", 3), SearchInfo("B", "Booked", 2)), database.loadHistory(null, null))
        assertEquals(listOf(SearchInfo("B", "Booked", 2)), database.loadHistory(DatabaseConstant.ID + " = ?", arrayOf("B")))
        assertEquals(1, database.deleteSearchInfo(SearchInfo("A", "", 0)))
        assertEquals(listOf(SearchInfo("B", "Booked", 2)), database.loadHistory(null, null))
    }
}
