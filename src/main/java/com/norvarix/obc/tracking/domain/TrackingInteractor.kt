/*
 * Sends a list of tracking ids to the tracking server in one mass-tracking request and reports
 * back through a listener: the list of shipments on success, or an ApiError on any failure. The
 * Retrofit service is built once per instance, so the server address is read when the interactor
 * is constructed. Changing the system property afterwards only reaches interactors made later.
 */
package com.norvarix.obc.tracking.domain

import com.norvarix.obc.tracking.BuildConfig
import com.norvarix.obc.tracking.data.api.model.ApiService
import com.norvarix.obc.tracking.data.api.model.content.ApiError
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.data.api.model.request.MassTrackingRequest
import com.norvarix.obc.tracking.data.api.model.response.MassTrackingResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.ArrayList

/**
 * Asks the tracking server for shipments. Retrofit answers on the main thread. The server is
 * BuildConfig.SERVER_URL unless the system property tracking.server.url names another.
 */
class TrackingInteractor {

    private val apiService: ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("tracking.server.url") ?: BuildConfig.SERVER_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun getParcelInfo(trackingIds: ArrayList<String>, listener: OnParcelInfoLoadListener) {
        apiService.massTracking(MassTrackingRequest(trackingIds)).enqueue(object : Callback<MassTrackingResponse> {
            override fun onResponse(call: Call<MassTrackingResponse>, response: Response<MassTrackingResponse>) {
                val body = response.body()
                // Three outcomes are told apart. No body means a non-2xx answer such as 500, since
                // Retrofit then gives no body. A non-zero errorCode passes the server's message
                // and code on. Otherwise it is a success, where a missing dataList or tracking
                // list gives an empty list rather than null.
                when {
                    body == null -> listener.onFail(ApiError("The tracking server answered HTTP ${response.code()}"))
                    body.errorCode != 0 -> listener.onFail(ApiError(body.message).apply { errorCode = body.errorCode })
                    else -> listener.onSuccess(body.dataList?.tracking ?: ArrayList())
                }
            }

            // Runs for transport failures such as a refused connection, where no HTTP answer
            // arrived at all.
            override fun onFailure(call: Call<MassTrackingResponse>, t: Throwable) {
                listener.onFail(ApiError("The tracking server could not be reached: ${t.message}"))
            }
        })
    }

    interface OnParcelInfoLoadListener {
        fun onSuccess(shipmentInfoList: ArrayList<ShipmentInfo>)
        fun onFail(apiError: ApiError)
    }
}
