/*
 * Covers the dashboard screen of MainActivity: first launch, deep links through
 * DeepLaunchActivity, barcode scanning with its camera permission, sharing, the back button, the
 * tilting header and the animated move into shipment details. Each test launches a fresh
 * MainActivity through AppTestBase and drives it with clicks and Robolectric shadows. It calls
 * settle() wherever work is posted to the main looper.
 */
package com.norvarix.obc.tracking

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.appbar.AppBarLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.norvarix.obc.tracking.data.database.Database
import com.norvarix.obc.tracking.ui.MainActivity
import com.norvarix.obc.tracking.ui.common.BaseActivity
import com.norvarix.obc.tracking.ui.dashboard.DashboardFragment
import com.norvarix.obc.tracking.ui.shipment.ShipmentDetailsFragment
import com.norvarix.obc.tracking.ui.widget.BarCodeScannerActivity

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

import stubs.AppLauncher.Companion.settle

class DashboardTest : AppTestBase() {

    /**
     * A getter, so each access gives the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * On a first launch there are no history rows, so the placeholder shows and the list is
     * hidden. The track button's background carries the activity's accent colour.
     */
    @Test
    fun startShowsTheDashboardWithItsHeaderAccentAndEmptyHistory() {
        val activity = launch().get()
        assertTrue(app is Global)
        assertTrue(Database.getInstance().loadHistory(null, null).isEmpty())
        assertTrue(activity.screen is DashboardFragment)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.vNoHistoryPlaceholder).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.llHistory).visibility)
        assertNotNull(activity.view<ImageView>(R.id.ivHeader).drawable)
        assertNotNull(activity.view<ImageView>(R.id.ivCompanyLogo).drawable)
        assertEquals(activity.getAccentColor(), (activity.view<View>(R.id.btnTrackShipments).background as ColorDrawable).color)
    }

    /**
     * The manifest must route a browsable VIEW link to DeepLaunchActivity. That activity finishes
     * itself after starting MainActivity, with the part after '#' as the tracking id. Back from
     * the details returns to the dashboard instead of tracking again. A link without '#' starts
     * nothing and logs a message beginning with "Incorrect".
     */
    @Test
    fun deepLinkStartsMainActivityThatTracksTheAwbOnce() {
        val link = Uri.parse("https://tracking.example/#123-45678901")
        val resolved = app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE), 0)
        assertEquals(DeepLaunchActivity::class.java.name, resolved!!.activityInfo.name)
        assertTrue(Robolectric.buildActivity(DeepLaunchActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get().isFinishing)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("123-45678901", started.getStringExtra(MainActivity.EXTRA_TRACKING_ID))

        val activity = launch(started).get()
        assertEquals("123-45678901", activity.screen.text(R.id.tvAwbNo))
        activity.onBackPressed()
        settle()
        assertTrue(activity.screen is DashboardFragment)

        Robolectric.buildActivity(DeepLaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://tracking.example/123"))).setup()
        // nextStartedActivity takes from a queue, so null here means the second link started
        // nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag("AtrL:DeepLaunchActivity").any { it.msg.startsWith("Incorrect") })
    }

    /**
     * The first tap with the permission denied only asks for it. Granting it and replaying the
     * result then starts BarCodeScannerActivity. The scanned 12345678901 has no hyphen, and the
     * dialog shows it as # 1234-5678901. A cancelled scan leaves that last dialog as it was.
     */
    @Test
    fun scanAsksForTheCameraThenTracksTheScannedCodeWithItsHyphen() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = launch().get()
        activity.view<View>(R.id.ib_qr).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val started = shadowOf(activity).nextStartedActivityForResult
        // Masking with 0xffff compares only the low 16 bits of the request code, so anything set
        // above them does not affect the check.
        assertEquals(999, started.requestCode and 0xffff)
        val scan = started.intent
        assertEquals(BarCodeScannerActivity::class.java.name, scan.component!!.className)
        val scanner = Robolectric.buildActivity(BarCodeScannerActivity::class.java, scan).setup().get()
        scanner.handleResult(Result("12345678901", null, null, BarcodeFormat.CODE_128))
        // Hands the scanner's result code and data back to MainActivity as Android would after the
        // scanner finishes.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        settle()
        assertEquals("# 1234-5678901", dialogText())

        activity.view<View>(R.id.ib_qr).performClick()
        // A second scan is started and then cancelled, with no data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals("# 1234-5678901", dialogText())
    }

    /**
     * The chooser wraps a SEND intent whose text is the public link with the AWB after '#', the
     * same form the deep link test opens.
     */
    @Test
    fun shareSendsTheShipmentLinkThroughAChooser() {
        val activity = launch().get()
        activity.track("123-45678901")
        activity.view<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://tracking.example/#123-45678901", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * After a track, back and share are shown. Pressing back pops the details and hides both
     * again.
     */
    @Test
    fun backPopsTheDetailsAndHidesBackAndShare() {
        val activity = launch().get()
        activity.track("123-45678901")
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btnGoBack).visibility)
        activity.view<View>(R.id.btnGoBack).performClick()
        settle()
        assertTrue(activity.screen is DashboardFragment)
        assertEquals(View.GONE, activity.view<View>(R.id.btnGoBack).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.btnShare).visibility)
    }

    /**
     * With accelerometer values x=3, y=2, z=9.8, BaseActivity hands x=3 to
     * onUpdateAccelerometerData even for an activity without a layout. The same event moves
     * MainActivity's header to translationX -6 and translationY 3. Collapsing the app bar without
     * animation leaves the logo at its end height and hidden, with the collapsed logo shown.
     */
    @Test
    fun headerFollowsTiltAndTheLogoShrinksAsTheAppBarCollapses() {
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The sensor is added before the activities launch, so it is already present when they
        // look it up.
        shadowOf(sensorManager).addSensor(accelerometer)
        val activity = launch().get()
        // Launched after MainActivity, so the single event below reaches the listeners of both
        // activities.
        val withoutLayout = Robolectric.buildActivity(NoLayoutActivity::class.java).setup().get()
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(3f, 2f, 9.8f)).build())
        assertEquals(3f, withoutLayout.tiltX)
        assertEquals(-6f, activity.view<View>(R.id.ivHeader).translationX)
        assertEquals(3f, activity.view<View>(R.id.ivHeader).translationY)

        activity.view<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
        settle()
        val logo = activity.view<View>(R.id.ivCompanyLogo)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.dashboard_company_logo_end_height), logo.layoutParams.height)
        assertEquals(View.GONE, logo.visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.ivCompanyLogoCollapsed).visibility)
    }

    /**
     * Calls the animated navigation directly, with a card whose transitionName is set. It then
     * checks that the details fragment got a shared-element enter transition, shows the AWB from
     * the fixture and that share is visible.
     */
    @Test
    fun navigateWithTransitionsOpensTheDetailsSharingTheCard() {
        val activity = launch().get()
        val card = CardView(activity).apply { transitionName = "shipment_summary" }
        activity.navigateToShipmentDetailWithTransactions(shipment("123-45678902"), card, TextView(activity), TextView(activity), TableRow(activity))
        settle()
        val details = activity.screen as ShipmentDetailsFragment
        assertNotNull(details.sharedElementEnterTransition)
        assertEquals("123-45678902", details.text(R.id.tvAwbNo))
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btnShare).visibility)
    }
}

/** An activity without @Layout: it has no content view but still gets the accelerometer. */
class NoLayoutActivity : BaseActivity() {
    /**
     * Records the last x value the base class delivers, so the tilt test can read it.
     */
    var tiltX = 0f
    override fun onUpdateAccelerometerData(inx: Float, iny: Float) { tiltX = inx }
}
