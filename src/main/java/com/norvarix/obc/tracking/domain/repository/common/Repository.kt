/*
 * Empty marker interface that repository contracts such as AppPreferences extend.
 */
package com.norvarix.obc.tracking.domain.repository.common

interface Repository
