/*
 * Checks the AWB search field: how SearchElementView reformats typed text and how its clear button
 * behaves, on the dashboard's main field and on an extra field.
 */
package com.norvarix.obc.tracking

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.norvarix.obc.tracking.ui.widget.SearchElementView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SearchElementViewTest : AppTestBase() {

    /**
     * The clear button shows only once there is text. Clearing the extra field added by add more
     * removes it: llTrackingContent goes from 5 to 4 children, with index 2 being that field.
     */
    @Test
    fun theFieldFormatsWhileTypingClearsAndAnEmptyExtraFieldIsRemoved() {
        val activity = launch().get()
        val main = activity.view<SearchElementView>(R.id.sevShipmentSearch)
        val clear = main.findViewById<View>(R.id.btnClear)
        assertEquals(View.GONE, clear.visibility)
        main.findViewById<EditText>(R.id.etShipmentSearch).setText("123 456-78901")
        assertEquals("123-45678901", main.getText())
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        assertEquals("", main.getText())

        val content = activity.view<LinearLayout>(R.id.llTrackingContent)
        activity.view<View>(R.id.tvAddMore).performClick()
        assertEquals(5, content.childCount)
        content.getChildAt(2).findViewById<View>(R.id.btnClear).performClick()
        assertEquals(4, content.childCount)
    }

    /**
     * Traced cases: spaces are dropped. A hyphen goes after three digits, so 1234 gives 123-4, or
     * after four when twelve digits are typed. Twenty-five digits typed keep the first twenty.
     */
    @Test
    fun awbNumbersAreNormalisedHyphenatedAndCut() {
        val field = SearchElementView(RuntimeEnvironment.getApplication())
        fun typed(text: String) = field.run { setText(text); getText() }
        assertEquals("123", typed("123"))
        assertEquals("123-4", typed("1234"))
        assertEquals("123-45678901", typed("1 2 3-4567 8901"))
        assertEquals("1234-56789012", typed("123456789012"))
        assertEquals("123-45678901234567890", typed("1234567890123456789012345"))
    }
}
