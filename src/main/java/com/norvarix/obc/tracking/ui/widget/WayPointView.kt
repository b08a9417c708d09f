/*
 * A ConstraintLayout widget for one waypoint: it inflates its layout, then shows a title, a tinted
 * icon, a column of info rows and a progress bar. Each constructor runs init, which applies
 * NOT_REACHED and sizes the bar. setStatus is the only place the tint is applied, so mColorAccent
 * takes effect only at the next setStatus call. Adding a row resizes the bar through
 * updateProgressBarSize.
 */
package com.norvarix.obc.tracking.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.norvarix.obc.tracking.R

class WayPointView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init()
    }

    enum class Status {
        NOT_REACHED,
        REACHED,
        GOES_TO_NEXT_WAY_POINT,
        FINISHED,
    }

    /**
     * Read only inside setStatus, so setAccentColor alone does not recolor a status already shown.
     */
    var mColorAccent = Color.BLACK

    private fun init() {
        inflate(context, R.layout.widget_way_point, this)
        setStatus(Status.NOT_REACHED)
        updateProgressBarSize()
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvWayPointTitle).text = title
    }

    fun setIcon(icon: Drawable) {
        findViewById<ImageView>(R.id.ivWaypointIcon).setImageDrawable(icon)
    }

    fun setIcon(icon: Int) {
        findViewById<ImageView>(R.id.ivWaypointIcon).setImageResource(icon)
    }

    fun setAccentColor(color: Int) {
        mColorAccent = color
    }

    /**
     * SRC_ATOP paints the icon's opaque pixels in the color, while MULTIPLY scales both bar
     * drawables, so the determinate and animated bars share the tint.
     */
    private fun setIconTint(color: Int) {
        findViewById<ImageView>(R.id.ivWaypointIcon)
            .setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        findViewById<ProgressBar>(R.id.vProgress)
            .progressDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        findViewById<ProgressBar>(R.id.vProgress)
            .indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * The plain Float setter reads 14 as sp, so the row scales with the user's font size.
     */
    fun addSubViewTitle(title: String) {
        findViewById<LinearLayout>(R.id.llInfoContainer).addView(
            TextView(context).also {
                it.text = title
                it.textSize = 14f
                it.isAllCaps = true
            }
        )

        updateProgressBarSize()
    }

    fun addSubView(view: View) {
        findViewById<LinearLayout>(R.id.llInfoContainer).addView(view)
        updateProgressBarSize()
    }

    fun setStatus(status: Status) {
        // Resetting first means every status starts from an empty, determinate bar, so going from
        // GOES_TO_NEXT_WAY_POINT to REACHED stops the animation.
        findViewById<ProgressBar>(R.id.vProgress).isIndeterminate = false
        findViewById<ProgressBar>(R.id.vProgress).progress = 0
        when (status) {
            Status.NOT_REACHED -> {
                setIconTint(ContextCompat.getColor(context, R.color.colorWayPointMuted))
            }

            Status.REACHED -> {
                setIconTint(mColorAccent)
            }

            Status.GOES_TO_NEXT_WAY_POINT -> {
                setIconTint(mColorAccent)
                findViewById<ProgressBar>(R.id.vProgress).isIndeterminate = true
            }

            Status.FINISHED -> {
                setIconTint(mColorAccent)
                // Fills the bar when its max is 100, the ProgressBar default.
                findViewById<ProgressBar>(R.id.vProgress).progress = 100
            }
        }
    }

    // Hides the progress bar while there is no info, then sizes its width to the
    // info container's height once the container has been laid out.
    private fun updateProgressBarSize() {
        findViewById<ProgressBar>(R.id.vProgress).visibility =
            if (findViewById<LinearLayout>(R.id.llInfoContainer).childCount == 0) View.GONE else View.VISIBLE
        // The delay lets the container finish laying out the newly added rows before its height is
        // read.
        findViewById<LinearLayout>(R.id.llInfoContainer).postDelayed({
            findViewById<ProgressBar>(R.id.vProgress).let {
                val layoutParams = it.layoutParams
                layoutParams.width = findViewById<LinearLayout>(R.id.llInfoContainer).height
                it.layoutParams = layoutParams
            }
        }, 100L)
    }

}
