/*
 * Card view for one booking message of a shipment. Its setup and setMessage flow match the
 * delivery card. init inflates the booking layout, sets the shared background and vertical
 * margins, and setMessage shows local or UTC date, status and details.
 */
package com.norvarix.obc.tracking.ui.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat.getDrawable

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo

class MessageBookingView : LinearLayout, AwbMessageView<ShipmentInfo.ParcelData.Booking.Message> {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.widget_message_booking, this)
        // On API 16 and up the background property is set. Earlier versions use the deprecated
        // setter with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background = getDrawable(context, R.drawable.bg_message_view)
        } else {
            setBackgroundDrawable(getDrawable(context, R.drawable.bg_message_view))
        }

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The dimension is converted to whole pixels and applied as top and bottom margin only.
        val margin = context.resources.getDimension(R.dimen.message_vertical_margin).toInt()
        params.setMargins(0, margin, 0, margin)
        layoutParams = params
        orientation = VERTICAL
    }

    override fun setMessage(
        message: ShipmentInfo.ParcelData.Booking.Message,
        timezone: AwbMessageView.TimeZone,
        isShowDetails: Boolean
    ) {
        findViewById<TextView>(R.id.tvDate).text = when (timezone) {
            // Both branches put two spaces between date and time.
            AwbMessageView.TimeZone.LOCAL -> "${message.dateLocal}  ${message.timeLocal}"
            AwbMessageView.TimeZone.UTC -> "${message.date}  ${message.time}"
        }
        findViewById<TextView>(R.id.tvStatus).text = message.status
        // Visibility depends only on isShowDetails, so an empty or null message still shows an
        // empty details row, unlike the delivery card.
        findViewById<TextView>(R.id.tvDetails).visibility = if (isShowDetails) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvDetails).text = message.message
    }
}
