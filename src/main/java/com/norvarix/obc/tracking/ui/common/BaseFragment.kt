/*
 * Base for fragments whose view and options menu come from @Layout and @ActionMenu on the
 * subclass, with a shared progress dialog and keyboard helper. onCreate fills the lateinit dialog
 * and input method manager. Because of that, showProgress, hideProgress and hideSoftKeyboard must
 * only be called after onCreate. The dialog lives as long as the fragment and is dismissed in
 * onDestroy.
 */
package com.norvarix.obc.tracking.ui.common

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.ui.common.annotaion.ActionMenu
import com.norvarix.obc.tracking.ui.common.annotaion.Layout

abstract class BaseFragment : Fragment() {

    /**
     * True only when onCreate received no saved state, so a subclass can tell first creation from
     * recreation.
     */
    var isFirstCreated = false
    lateinit var progressDialog: ProgressDialog
    lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        isFirstCreated = savedInstanceState == null
        with(ProgressDialog(activity)) {
            this.setMessage(getString(R.string.txt_please_wait))
            // Cancelable, so the user can close it with Back.
            this.setCancelable(true)
            progressDialog = this
        }
    }

    protected fun showProgress() {
        progressDialog.show()
    }

    protected fun hideProgress() {
        // Hiding is skipped when the dialog is not showing.
        if (progressDialog.isShowing) {
            progressDialog.hide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A hidden dialog keeps its window until it is dismissed.
        progressDialog.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        with(javaClass) {
            // The framework calls this only when the options menu is enabled, as
            // BaseFragmentWithOptionsMenu does.
            if (!isAnnotationPresent(ActionMenu::class.java)) {
                return
            }
            val annotation = getAnnotation(ActionMenu::class.java)
            inflater.inflate(annotation.id, menu)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        with(javaClass) {
            // Without @Layout the fragment gets no view.
            if (!isAnnotationPresent(Layout::class.java)) {
                return null
            }
            val annotation = getAnnotation(Layout::class.java)
            return inflater.inflate(annotation.id, null)
        }
    }

    fun hideSoftKeyboard() {
        // Does nothing when the activity is gone or no view has focus.
        activity?.currentFocus?.also { view ->
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

}
