/*
 * Retrofit interface with a single endpoint that POSTs a MassTrackingRequest body to /api/mass and
 * returns a Call yielding MassTrackingResponse.
 */
package com.norvarix.obc.tracking.data.api.model

import com.norvarix.obc.tracking.data.api.model.request.MassTrackingRequest
import com.norvarix.obc.tracking.data.api.model.response.MassTrackingResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("/api/mass")
    fun massTracking(@Body request: MassTrackingRequest): Call<MassTrackingResponse>

}
