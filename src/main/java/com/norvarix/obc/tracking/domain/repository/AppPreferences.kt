/*
 * Repository contract to read and store an optional preferred time-zone string.
 */
package com.norvarix.obc.tracking.domain.repository

import com.norvarix.obc.tracking.domain.repository.common.Repository

interface AppPreferences : Repository {
    fun getPreferredTimeZone(): String?
    fun setPreferredTimeZone(timeZone: String?)
}
