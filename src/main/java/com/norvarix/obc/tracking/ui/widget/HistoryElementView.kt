package com.norvarix.obc.tracking.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo

import kotlinx.android.synthetic.main.widget_history_element.view.*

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
        // Uses the device locale and time zone, so the same timeStamp renders differently across
        // devices; timeStamp is read as epoch milliseconds.
        val simpleDateFormat = SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getDefault()
        val dueToDate = Date(item.timeStamp)

        tvAwbNo.text = item.trackingId.toString()
        tvDetails.text = "Last status \"${item.lastStatus}\"\ndue to ${simpleDateFormat.format(dueToDate)}"
    }

    fun setOnActionListener(onActionListener: OnActionListener) {
        // Each call replaces any listeners set earlier on trRoot and btnDelete.
        trRoot.setOnClickListener {
            onActionListener.onHistoryItemClick()
        }
        // Returning true consumes the long press, so the click listener does not also fire.
        trRoot.setOnLongClickListener {
            onActionListener.onHistoryItemLongClick()
            true
        }
        btnDelete.setOnClickListener {
            onActionListener.onDeleteClick()
        }
    }

    interface OnActionListener {
        fun onHistoryItemClick()
        fun onHistoryItemLongClick()
        fun onDeleteClick()
    }

}
