/*
 * Base for the Robolectric tests. It points the app at a shared TrackingServerStub, launches
 * MainActivity and offers helpers that drive the UI the way a user would. The @Before step sets
 * tracking.server.url before any activity starts, so interactors built during a test reach that
 * server. Helpers that click call settle() afterwards, which runs the main looper until callbacks
 * and progress dialogs are done, so assertions see the final screen.
 */
package com.norvarix.obc.tracking

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.ui.MainActivity

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

import stubs.AppLauncher.Companion.settle
import stubs.TrackingServerStub

import java.io.File

/** Starts the app as Android does, against the tracking server stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        /**
         * Held in the companion object and created on first use, so one server is shared by the
         * tests rather than started per test.
         */
        val server by lazy { TrackingServerStub() }
    }

    @Before
    fun pointAtTheStandIn() {
        System.setProperty("tracking.server.url", server.url)
    }

    fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }

    /**
     * The fragment now in the R.id.srlDriverOrders container; the !! fails the test if none is
     * there.
     */
    val MainActivity.screen: Fragment get() = supportFragmentManager.findFragmentById(R.id.srlDriverOrders)!!

    fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

    /** Puts a new fragment built from the saved state of the one on screen in its place, as Android recreates it. */
    fun <T : Fragment> MainActivity.recreateScreen(fresh: T): T {
        // The state is saved before the replace, so the fresh fragment starts from the state of
        // the one it replaces.
        fresh.setInitialSavedState(supportFragmentManager.saveFragmentInstanceState(screen))
        supportFragmentManager.beginTransaction().replace(R.id.srlDriverOrders, fresh).commitNow()
        settle()
        return fresh
    }

    fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Types each AWB into a search field, adding fields with "add more", then taps Track. */
    fun MainActivity.track(vararg awbs: String) {
        awbs.forEachIndexed { index, awb ->
            if (index > 0) view<View>(R.id.tvAddMore).performClick()
            val content = view<LinearLayout>(R.id.llTrackingContent)
            // With one field the container has four children, so index 1 is that field. Each tap
            // on add more adds one child, so childCount - 3 lands on the newest field.
            content.getChildAt(content.childCount - 3).findViewById<EditText>(R.id.etShipmentSearch).setText(awb)
        }
        view<View>(R.id.btnTrackShipments).performClick()
        settle()
    }

    /**
     * Reads the message of the latest dialog; it throws if no dialog has been shown yet.
     */
    fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Loads the shipment with the given AWB from the stubs/shipments.json fixture, a path relative
     * to the working directory; first throws if no entry matches.
     */
    fun shipment(awb: String) =
        Gson().fromJson(File("stubs/shipments.json").readText(), Array<ShipmentInfo>::class.java).first { it.awbNo == awb }
}
