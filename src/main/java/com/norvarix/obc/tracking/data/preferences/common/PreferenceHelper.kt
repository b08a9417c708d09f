/*
 * Wraps the default shared preferences of a context and writes one string into them; apply() saves
 * in the background, and a null value removes the key.
 */
package com.norvarix.obc.tracking.data.preferences.common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

open class PreferenceHelper {

    fun defaultPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun set(prefs: SharedPreferences, key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}
