/*
 * Exposes one string preference as LiveData, reading it through getString with the given default.
 */
package app.livedata

import android.content.SharedPreferences

/**
 * LiveData for strings.
 */
internal class StringPrefLiveData(
	sharedPrefs: SharedPreferences,
	key: String,
	defValue: String) : PrefLiveData<String>(sharedPrefs, key, defValue) {

	override fun readValue(key: String, defValue: String): String {
		return sharedPrefs.getString(key, defValue)!!
	}

}
