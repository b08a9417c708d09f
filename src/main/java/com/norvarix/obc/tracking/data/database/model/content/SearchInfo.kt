package com.norvarix.obc.tracking.data.database.model.content

/**
 * One row of the search history: the tracked id, its last status and when it was searched, in
 * epoch milliseconds.
 */
data class SearchInfo(
    val trackingId: String,
    val lastStatus: String,
    val timeStamp: Long
)
