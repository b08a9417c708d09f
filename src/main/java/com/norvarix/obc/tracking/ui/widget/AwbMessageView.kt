/*
 * Contract for views that render one tracking message, showing either local or UTC time and
 * optionally its details.
 */
package com.norvarix.obc.tracking.ui.widget

interface AwbMessageView<T> {
    fun setMessage(message: T, timezone: TimeZone, isShowDetails: Boolean)

    enum class TimeZone {
        LOCAL, UTC
    }
}
