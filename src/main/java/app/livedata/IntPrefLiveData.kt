/*
 * Exposes one int preference as LiveData, with readValue reading it through getInt and the
 * default.
 */
package app.livedata

import android.content.SharedPreferences

internal class IntPrefLiveData(
	sharedPrefs: SharedPreferences,
	key: String,
	default: Int) : PrefLiveData<Int>(sharedPrefs, key, default) {

	override fun readValue(key: String, default: Int): Int {
		return sharedPrefs.getInt(key, default);
	}
}
