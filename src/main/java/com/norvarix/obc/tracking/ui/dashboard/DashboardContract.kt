/*
 * Declares the dashboard's MVP contract: what the screen's View must show (messages, progress,
 * search history, results and a delete prompt), which user actions the Presenter accepts, and a
 * Navigator with no members of its own. The delete prompt receives an
 * OnHistoryItemDeleteClickListener, so the caller decides what deletion does while the View only
 * asks the user to confirm.
 */
package com.norvarix.obc.tracking.ui.dashboard

import com.norvarix.obc.tracking.AppPalette
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo
import com.norvarix.obc.tracking.ui.common.MvpContract

interface DashboardContract {

    interface View : MvpContract.View<MvpContract.Navigator> {

        fun showMessage(message: String)

        fun setProgressVisibility(isVisible: Boolean)

        fun updateHistory(history: ArrayList<SearchInfo>)

        fun showSearchDetails(
            shipmentInfoList: ArrayList<ShipmentInfo>,
            untrackedIds: ArrayList<String>
        )

        fun showHistoryItemDeleteConfirmation(
            awbNo: String,
            callback: OnHistoryItemDeleteClickListener
        )

        fun clearInputs()

        interface OnHistoryItemDeleteClickListener {
            fun onDeleteHistoryItemClick()
        }

        fun setPalette(palette: AppPalette)
    }

    interface Presenter : MvpContract.Presenter<View, Navigator> {

        fun trackShipmentsClicked(trackingIds: ArrayList<String>?)

        fun onHistoryItemDeleteClick(historyItem: SearchInfo)

        fun onRefresh()

        fun clearHistoryClicked()

    }

    interface Navigator : MvpContract.Navigator

}
