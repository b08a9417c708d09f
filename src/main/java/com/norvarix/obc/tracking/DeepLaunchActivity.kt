/*
 * Handles deep-link launches by taking a shipment tracking id from the link and passing it to
 * MainActivity. onCreate calls isDeepLinkLaunch, which checks the intent data for "/#" and stores
 * the text after the last "#" in shipmentTrackingId. Only when that succeeds is the id forwarded;
 * otherwise the activity simply closes. Both paths call finish, so this activity never stays on
 * the back stack.
 */
package com.norvarix.obc.tracking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.norvarix.obc.tracking.ui.MainActivity

class DeepLaunchActivity : AppCompatActivity(){

    private val LOG_TAG = "AtrL:DeepLaunchActivity"

    private val DEEP_LINK_TRACK_SHIPMENT_PATTERN = "\\/#.*"

    private var shipmentTrackingId: String = "" // Current trackingId

    private fun isDeepLinkLaunch(): Boolean {
        val deepLinkData: Uri? = intent.data
        if(deepLinkData != null) {
            val deepLinkDataStr = deepLinkData.toString()

            if (isDeepLinkDataValid(deepLinkDataStr)) {
                // For example, "x/#ABC123" yields "ABC123", while a link ending in "#" yields an
                // empty id that is still forwarded.
                val startPosition = deepLinkDataStr.lastIndexOf("#") + 1
                val endPosition = deepLinkDataStr.length
                shipmentTrackingId = deepLinkDataStr.substring(startPosition, endPosition)
                return true
            } else {
                Log.e(LOG_TAG, "Incorrect \"DeepLink\" data received:\n" + deepLinkDataStr)
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(isDeepLinkLaunch()) launchMainActivityForTrackShipment(shipmentTrackingId) else finish()
    }

    private fun isDeepLinkDataValid(dataStr: String) = dataStr.contains(DEEP_LINK_TRACK_SHIPMENT_PATTERN.toRegex())

    private fun launchMainActivityForTrackShipment(shipmentTrackingId: String) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes any activities sitting above an existing MainActivity in the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(MainActivity.EXTRA_TRACKING_ID, shipmentTrackingId)
        startActivity(intent)
        finish()
    }

}
