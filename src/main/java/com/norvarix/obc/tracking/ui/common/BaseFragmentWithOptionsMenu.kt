/*
 * Turns on the options menu, so BaseFragment's @ActionMenu inflation runs.
 */
package com.norvarix.obc.tracking.ui.common

import android.os.Bundle

abstract class BaseFragmentWithOptionsMenu : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }
}
