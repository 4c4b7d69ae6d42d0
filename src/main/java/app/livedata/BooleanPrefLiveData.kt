/*
 * Exposes one boolean preference as LiveData, with readValue reading it through getBoolean and the
 * default.
 */
package app.livedata

import android.content.SharedPreferences

internal class BooleanPrefLiveData(
	sharedPrefs: SharedPreferences,
	key: String,
	default: Boolean) : PrefLiveData<Boolean>(sharedPrefs, key, default) {

	override fun readValue(key: String, default: Boolean): Boolean {
		return sharedPrefs.getBoolean(key, default);
	}
}
