/*
 * Shows one routing message as a vertical card: construction inflates the layout, sets the
 * background and margins, and setMessage fills the flight, piece count, times, time types and
 * status from the origin and destination legs. The timezone argument picks which date and time
 * fields each leg shows, and mColorAccent tints the time-type labels, so setAccentColor must be
 * called before setMessage for the color to take effect.
 */
package com.norvarix.obc.tracking.ui.widget

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import java.util.Locale

public class MessageRoutingView : LinearLayout, AwbMessageView<ShipmentInfo.ParcelData.Routing> {
    /**
     * Defaults to black and is read only in setMessage, so a later change shows only after the
     * next setMessage call.
     */
    public var mColorAccent: Int = Color.BLACK

    public constructor(context: Context) : super(context) { init() }

    public constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init() }

    public constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        View.inflate(context, R.layout.widget_message_routing, this)
        // API 16 and later assign the background property; older releases go through
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            @Suppress("DEPRECATION")
            background = ContextCompat.getDrawable(context, R.drawable.bg_message_view)
        } else {
            @Suppress("DEPRECATION")
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_message_view))
        }
        // Replaces any layout params with full width, content height and equal top and bottom
        // margins from the dimension resource, truncated to whole pixels.
        layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT).apply {
            context.resources.getDimension(R.dimen.message_vertical_margin)
                    .toInt()
                    .let {
                        setMargins(0, it, 0, it)
                    }
        }
        orientation = VERTICAL
    }

    fun setAccentColor(color: Int) {
        mColorAccent = color
    }

    override fun setMessage(message: ShipmentInfo.ParcelData.Routing, timezone: AwbMessageView.TimeZone, isShowDetails: Boolean) {
        val origin = message.data?.origin
        val dest = message.data?.dest

        findViewById<TextView>(R.id.tvFligtNo).text = "Flight #${origin?.flightNo}"
        findViewById<TextView>(R.id.tvPcs).text = "${origin?.pcs} / ${origin?.pcsTotal} pcs."

        // LOCAL reads the dateLocal and timeLocal fields, UTC the plain date and time fields.
        findViewById<TextView>(R.id.tvTimeOrigin).text = when (timezone) {
            AwbMessageView.TimeZone.LOCAL -> "${origin?.dateLocal}  ${origin?.timeLocal}"
            AwbMessageView.TimeZone.UTC -> "${origin?.date}  ${origin?.time}"
        }

        findViewById<TextView>(R.id.tvTimeDest).text = when (timezone) {
            AwbMessageView.TimeZone.LOCAL -> "${dest?.dateLocal}  ${dest?.timeLocal}"
            AwbMessageView.TimeZone.UTC -> "${dest?.date}  ${dest?.time}"
        }

        findViewById<TextView>(R.id.tvTimeTypeOrigin).setTextColor(mColorAccent)
        findViewById<TextView>(R.id.tvTimeTypeOrigin).text = origin?.timeType?.uppercase(Locale.getDefault())

        findViewById<TextView>(R.id.tvTimeTypeDest).setTextColor(mColorAccent)
        findViewById<TextView>(R.id.tvTimeTypeDest).text = dest?.timeType?.uppercase(Locale.getDefault())

        // Matching is case-sensitive and a null status never equals a literal. Origin Departed
        // with destination Scheduled gives the departed sentence, origin Scheduled with
        // destination Arrived gives the arrived sentence, and origin Departed with destination
        // Arrived passes neither rule nor the equality check, so it ends as Departed / Arrived.
        findViewById<TextView>(R.id.tvStatus).text = when {
            origin?.status.equals("Departed", false) and !dest?.status.equals("Arrived", false) -> "Departed from ${origin?.airport} to ${dest?.airport}"
            !origin?.status.equals("Departed", false) and dest?.status.equals("Arrived", false) -> "Arrived to ${dest?.airport} from ${origin?.airport}"
            origin?.status.equals(dest?.status, false) -> origin?.status
            else -> "${origin?.status} / ${dest?.status}"
        }
    }
}
