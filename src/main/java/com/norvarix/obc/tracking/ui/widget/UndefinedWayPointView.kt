package com.norvarix.obc.tracking.ui.widget

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.norvarix.obc.tracking.R

/**
 * A stop that the route does not name: the gap between two legs that do not meet.
 */
class UndefinedWayPointView : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_undefined_way_point, this)
        gravity = Gravity.CENTER_VERTICAL
    }
}
