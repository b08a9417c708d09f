/*
 * Presenter's attachView stores the view, then copies the navigator from it, so any attached view
 * must implement View.
 */
package com.norvarix.obc.tracking.ui.common

interface MvpContract {

    interface View<NAVIGATOR> {
        fun getNavigator(): NAVIGATOR?
    }

    interface Presenter<VIEW, NAVIGATOR> {
        fun attachView(view: VIEW?) {
            setView(view)
            setNavigator((getView() as View<NAVIGATOR>).getNavigator())
        }

        fun detachView() {
            // The navigator is left as it was.
            setView(null)
        }

        fun getNavigator(): NAVIGATOR?
        fun getView(): VIEW?
        fun setNavigator(navigator: NAVIGATOR?)
        fun setView(view: VIEW?)
    }

    interface Navigator
}
