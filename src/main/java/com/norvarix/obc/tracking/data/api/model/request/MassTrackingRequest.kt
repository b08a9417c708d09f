/*
 * Gson request body that sends a list of tracking codes as "codes".
 */
package com.norvarix.obc.tracking.data.api.model.request

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MassTrackingRequest (
    @SerializedName("codes")
    val codes : ArrayList<String>
)
