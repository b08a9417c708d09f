/*
 * Stores and reads the preferred time zone in the default shared preferences, with writes going
 * through the inherited set helper. Reads fall back to "LOCAL" when the key has never been stored.
 */
package ae.norvarix.erpmobile.data.preferences

import android.content.Context
import android.content.SharedPreferences

import com.norvarix.obc.tracking.data.preferences.common.PreferenceHelper
import com.norvarix.obc.tracking.domain.repository.AppPreferences

class AppPreferencesRepository (context: Context) : PreferenceHelper(), AppPreferences {

    private var mPreferences: SharedPreferences = defaultPrefs(context)

    private val KEY_PREFERRED_TIME_ZONE = "preferred_time_zone"

    override fun getPreferredTimeZone(): String =  mPreferences.getString(KEY_PREFERRED_TIME_ZONE, "LOCAL")!!
    override fun setPreferredTimeZone(timeZone: String?) = set(mPreferences, KEY_PREFERRED_TIME_ZONE, timeZone)
}
