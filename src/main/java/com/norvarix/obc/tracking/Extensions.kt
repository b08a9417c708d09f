/*
 * Adds an EditText helper that hands the callback the full text as a String after every change.
 */
package com.norvarix.obc.tracking

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.afterTextChangedExt(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // The watcher detaches itself while the callback runs, so edits the callback makes to
            // this same field do not re-enter it recursively.
            this@afterTextChangedExt.removeTextChangedListener(this)
            afterTextChanged.invoke(editable.toString())
            this@afterTextChangedExt.addTextChangedListener(this)
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
    })
}
