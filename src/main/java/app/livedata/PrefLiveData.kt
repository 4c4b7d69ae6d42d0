/*
 * Wraps one SharedPreferences key as LiveData, where subclasses supply readValue and a change
 * listener republishes the value while observers are active.
 */
package app.livedata

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * Shared preferences that exposes key/values as LiveData.
 */
internal abstract class PrefLiveData<T>(
	val sharedPrefs: SharedPreferences,
	private val key: String,
	private val defaultValue: T
) : LiveData<T>() {

	private val listener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
		onPrefChanged(preferences, key)
	}

	private fun onPrefChanged(preferences: SharedPreferences, key: String?) {
		// The listener fires for every key in the file, so other keys are ignored here.
		if (key == this.key) {
			value = readValue(this.key, defaultValue)
		}
	}

	override fun onActive() {
		super.onActive()
		// Re-reading on activation picks up changes made while no listener was registered.
		value = readValue(key, defaultValue)
		sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
	}

	override fun onInactive() {
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
		super.onInactive()
	}

	abstract fun readValue(key: String, default: T): T

}
