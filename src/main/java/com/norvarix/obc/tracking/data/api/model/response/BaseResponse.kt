/*
 * Response base with an error code and a message, filled by Gson and read-only to callers.
 */
package com.norvarix.obc.tracking.data.api.model.response

import com.google.gson.annotations.SerializedName

open class BaseResponse {

    @SerializedName("error")
    var errorCode: Int = 0
        private set

    @SerializedName("message")
    val message: String = ""
}
