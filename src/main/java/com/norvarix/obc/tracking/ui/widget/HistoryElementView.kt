/*
 * Row view for one past search that shows the tracking id and last status with its time, and
 * passes taps to a listener. Both constructors inflate the layout, so setSearchInfo and
 * setOnActionListener can be called right after construction.
 */
package com.norvarix.obc.tracking.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TableRow
import android.widget.TextView

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HistoryElementView : FrameLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.widget_history_element, this)
    }

    fun setSearchInfo(item: SearchInfo) {
        // The pattern uses the device locale for month names and the device timezone. timeStamp is
        // read as epoch milliseconds, since Date(long) takes milliseconds.
        val simpleDateFormat = SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getDefault()
        val dueToDate = Date(item.timeStamp)

        findViewById<TextView>(R.id.tvAwbNo).text = item.trackingId
        // Gives two lines: the status in quotes, then "due to" and the formatted time.
        findViewById<TextView>(R.id.tvDetails).text = "Last status \"${item.lastStatus}\"\ndue to ${simpleDateFormat.format(dueToDate)}"
    }

    /**
     * The callbacks carry no arguments, so the caller must capture which item the row stands for
     * when it builds the listener.
     */
    fun setOnActionListener(onActionListener: OnActionListener) {
        findViewById<TableRow>(R.id.trRoot).setOnClickListener {
            onActionListener.onHistoryItemClick()
        }
        findViewById<TableRow>(R.id.trRoot).setOnLongClickListener {
            onActionListener.onHistoryItemLongClick()
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
        findViewById<ImageButton>(R.id.btnDelete).setOnClickListener {
            onActionListener.onDeleteClick()
        }
    }

    interface OnActionListener {
        fun onHistoryItemClick()
        fun onHistoryItemLongClick()
        fun onDeleteClick()
    }

}
