/*
 * Gson-mapped error payload holding a code and a message, with a constructor that sets only the
 * message.
 */
package com.norvarix.obc.tracking.data.api.model.content

import com.google.gson.annotations.SerializedName

class ApiError {
    @SerializedName("error")
    var errorCode = 0

    @SerializedName("message")
    var message: String = ""

    constructor() {}
    constructor(message: String) {
        this.message = message
    }
}
