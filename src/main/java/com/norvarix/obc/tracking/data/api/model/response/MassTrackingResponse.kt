/*
 * Mass tracking response that adds a nullable data_list wrapper to the inherited error fields. The
 * wrapper holds a nullable tracking list of ShipmentInfo.
 */
package com.norvarix.obc.tracking.data.api.model.response

import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MassTrackingResponse (
    @SerializedName("data_list")
    val dataList: DataList?
): BaseResponse() {

    inner class DataList (
        @SerializedName("tracking")
        val tracking : ArrayList<ShipmentInfo>?)
}
