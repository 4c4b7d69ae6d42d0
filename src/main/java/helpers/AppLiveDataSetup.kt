package helpers

import androidx.appcompat.app.AppCompatActivity
import app.livedata.BooleanPrefLiveData
import app.livedata.StringPrefLiveData
import preferences.AppPreferences

/**
 * App-wide LiveData the main screen follows: when the chosen theme or dynamic colour changes
 * while the activity is away, it is recreated under the new theme on its return.
 */
object AppLiveDataSetup {
    fun setup(activity: AppCompatActivity) {
        val preferences = AppPreferences.getPreferences(activity)
        val theme = preferences.getString("pref_selected_theme", "")!!
        val dynamicColor = preferences.getBoolean("pref_dynamic_color", false)
        StringPrefLiveData(preferences, "pref_selected_theme", "").observe(activity) {
            if (it != theme) activity.recreate()
        }
        BooleanPrefLiveData(preferences, "pref_dynamic_color", false).observe(activity) {
            if (it != dynamicColor) activity.recreate()
        }
    }
}
