/*
 * Keeps a tracking-number field in a fixed shape while the user types: it starts with a prefix
 * holder, and a text watcher strips spaces and dashes, drops a repeated prefix, caps the length at
 * 20 and reinserts one dash. Each corrected string is written back with setText, which fires the
 * watcher again until its output equals its input.
 */
package com.norvarix.obc.tracking.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TableRow
import com.norvarix.obc.tracking.Customer
import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.afterTextChangedExt
import com.norvarix.obc.tracking.customerConst

/**
 * Search row for entering a tracking number; the input is normalized and formatted as an AWB number while typing.
 */
public class SearchElementView : TableRow {

    public constructor(context: Context) : super(context) {
        init()
    }

    /**
     * Only this constructor makes a tap on the row focus the field, show the soft keyboard and
     * move the cursor to the end.
     */
    public constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        setOnClickListener {
            findViewById<EditText>(R.id.etShipmentSearch).post {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).also {
                    it.showSoftInput(findViewById(R.id.etShipmentSearch), InputMethodManager.SHOW_IMPLICIT)
                }
                findViewById<EditText>(R.id.etShipmentSearch).requestFocus()
                findViewById<EditText>(R.id.etShipmentSearch).setSelection(getText().length)
            }
        }
        // The prefill in init runs before the watcher is attached, so nothing has set this
        // button's visibility yet.
        findViewById<ImageButton>(R.id.btnClear).visibility = View.GONE
    }

    private fun init() {
        View.inflate(context, R.layout.widget_search_element, this)
        findViewById<ImageButton>(R.id.btnClear).setOnClickListener {
            findViewById<EditText>(R.id.etShipmentSearch).setText(emptyTextHolder)
        }
        findViewById<EditText>(R.id.etShipmentSearch).setText(emptyTextHolder)
        findViewById<EditText>(R.id.etShipmentSearch).afterTextChangedExt { editable ->
            findViewById<ImageButton>(R.id.btnClear).visibility =
                    if (editable.isNotEmpty()) View.VISIBLE
                    else View.GONE
            // Deleting into the holder, such as erasing its dash, puts the whole holder back.
            if (editable.length < emptyTextHolder.length) {
                findViewById<EditText>(R.id.etShipmentSearch).setText(emptyTextHolder)
            }
            (editable.invokeTrackingNumber()).fixPrefixDuplicating().trimToTrackingIdLength().formatAsAwbNo().let {
                if (it != editable) {
                    findViewById<EditText>(R.id.etShipmentSearch).setText(it)
                    findViewById<EditText>(R.id.etShipmentSearch).setSelection(it.length)
                }
            }
        }
    }

    private fun String.invokeTrackingNumber(): String {
        return this
                .replace(" ", "")
                .replace("-", "")
    }

    // Drops a prefix that was typed again after the prefilled one.
    private fun String.fixPrefixDuplicating(): String {
        // With a prefix P, pasting P-123 after the holder P- gives PP123 once dashes are gone, and
        // this returns P123.
        val prefix = context!!.resources!!.getString(R.string.track_id_prefix)
        if (prefix.isEmpty() || this.length < prefix.length) { return this }
        return if (this.substring(prefix.length).startsWith(prefix)) this.substring(prefix.length)
                else this
    }

    private fun String.trimToTrackingIdLength(): String {
        return if (this.length > 20) {
            this.substring(0, 20)
        } else {
            this
        }
    }

    /**
     * ServeAir puts the dash after four characters for lengths 5 to 20; others put it after three
     * for lengths 4 to 11 and 13 to 20 and after four at exactly 12, so 12345678901 becomes
     * 123-45678901 and 123456789012 becomes 1234-56789012.
     */
    private fun String.formatAsAwbNo(): String {
        return if (customerConst == Customer.ServeAir) {
            if (this.length in 5..20) {
                "${this.substring(IntRange(0, 3))}-${this.substring(IntRange(4, this.lastIndex))}"
            } else {
                this
            }
        } else {
            when (this.length) {
                in 4..11, in 13..20 -> "${this.substring(IntRange(0, 2))}-${this.substring(IntRange(3, this.lastIndex))}"
                12 -> "${this.substring(IntRange(0, 3))}-${this.substring(IntRange(4, this.lastIndex))}"
                else -> this
            }
        }
    }

    fun setOnClearClickListener(onClearClickListener: OnClearClickListener) {
        // Replaces the reset handler set in init: a press while the field shows only the holder
        // calls onClear, any other press resets the field and puts the cursor after the holder.
        findViewById<ImageButton>(R.id.btnClear).setOnClickListener {
            val editText = findViewById<EditText>(R.id.etShipmentSearch)
            if (editText.text.toString() == emptyTextHolder) {
                onClearClickListener.onClear()
            } else {
                editText.setText(emptyTextHolder)
                editText.setSelection(editText.text.length)
            }

        }
    }

    /**
     * The value passes through the watcher, so it is formatted like typed text, and getText
     * returns that form with its dash.
     */
    fun setText(value: String) { findViewById<EditText>(R.id.etShipmentSearch).setText(value) }
    fun getText(): String { return findViewById<EditText>(R.id.etShipmentSearch).text.toString() }

    /**
     * Recomputed from the resource on each read; a three- or four-character prefix gets a trailing
     * dash, lining up with where formatAsAwbNo inserts it.
     */
    private val emptyTextHolder get() = context.resources.getString(R.string.track_id_prefix).let {
        if (it.isNotEmpty()) {
            if ((it.length == 3) or (it.length == 4)) {
                "$it-"
            } else {
                it
            }
        } else {
            ""
        }
    }

    interface OnClearClickListener {
        fun onClear()
    }
}
