/*
 * Connects the dashboard screen to the search-history store and to shipment lookups. The view and
 * navigator are held as nullable references, and every view call goes through a safe call, so
 * callbacks that arrive after the view is cleared change nothing on screen. Each history change (a
 * single delete, a clear, or newly stored results) ends by calling onRefresh, which reloads the
 * history into the view.
 */
package com.norvarix.obc.tracking.ui.dashboard

import com.norvarix.obc.tracking.data.api.model.content.ApiError
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.data.database.Database
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo
import com.norvarix.obc.tracking.domain.TrackingInteractor

import java.util.ArrayList

class DashboardPresenter : DashboardContract.Presenter {
    private var view: DashboardContract.View? = null
    private var navigator: DashboardContract.Navigator? = null
    /**
     * Obtained once at construction and used for every history read and write in this presenter.
     */
    val dao: Database = Database.getInstance()

    override fun getView() = view
    override fun setView(view: DashboardContract.View?) { this.view = view }
    override fun getNavigator() = navigator
    override fun setNavigator(navigator: DashboardContract.Navigator?) { this.navigator = navigator }

    override fun attachView(view: DashboardContract.View?) {
        super.attachView(view)
    }

    override fun detachView() {
        super.detachView()
    }

    override fun onHistoryItemDeleteClick(historyItem: SearchInfo) {
        view?.showHistoryItemDeleteConfirmation(
            historyItem.trackingId,
            object : DashboardContract.View.OnHistoryItemDeleteClickListener {
                // Runs only if the user confirms in the view's dialog, and the reload that follows
                // drops the deleted item from the list.
                override fun onDeleteHistoryItemClick() {
                    dao.deleteSearchInfo(historyItem)
                    onRefresh()
                }
            })
    }

    override fun onRefresh() {
        view?.let {
            // Nothing is read while no view is attached, because the load sits inside the let.
            val searchHistory = dao.loadHistory(null, null)
            it.updateHistory(searchHistory)
        }
    }

    override fun trackShipmentsClicked(trackingIds: ArrayList<String>?) {
        // A null or empty list returns before the progress indicator is shown, so no request is
        // made and the view is left unchanged.
        if(trackingIds.isNullOrEmpty()) return
        view?.setProgressVisibility(true)
        val trackingInteractor = TrackingInteractor()
        trackingInteractor.getParcelInfo(trackingIds, object : TrackingInteractor.OnParcelInfoLoadListener {
            override fun onSuccess(shipmentInfoList: ArrayList<ShipmentInfo>) {
                view?.setProgressVisibility(false)
                // Removes each returned awbNo from the caller's list in place, so what is left is
                // the ids with no result; for example, requesting A, B and C and getting results
                // for A and C leaves [B]. Results with a null awbNo remove nothing.
                shipmentInfoList.forEach { it.awbNo?.let { trackingId -> trackingIds.remove(trackingId) } }
                onShipmentsTrackingLoaded(shipmentInfoList, trackingIds)
            }

            override fun onFail(apiError: ApiError) {
                view?.setProgressVisibility(false)
                view?.showMessage(apiError.message)
            }
        })
    }

    /**
     * Stores every result in history with the current time, writing a null awbNo or status as an
     * empty string, then reloads the history before showing the results with the unmatched ids.
     */
    private fun onShipmentsTrackingLoaded(shipmentInfoList: ArrayList<ShipmentInfo>, untrackedIds: ArrayList<String>) {
        shipmentInfoList.forEach {
            dao.storeSearchInfo(SearchInfo(it.awbNo ?: "", it.data?.status ?: "", System.currentTimeMillis()))
        }
        onRefresh()
        view?.showSearchDetails(shipmentInfoList, untrackedIds)
    }

    override fun clearHistoryClicked() {
        view?.setProgressVisibility(true)
        // Deletes rows one by one from a single snapshot, with progress shown and hidden around
        // the loop in the same call.
        val searchHistory = dao.loadHistory(null, null)
        searchHistory.forEach {
            dao.deleteSearchInfo(it)
        }
        view?.setProgressVisibility(false)
        onRefresh()
    }
}
