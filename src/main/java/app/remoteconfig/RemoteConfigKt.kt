package app.remoteconfig

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

@Suppress("NOTHING_TO_INLINE")
inline fun FirebaseRemoteConfig.getValue(key: String): FirebaseRemoteConfigValue = this.getValue(key)

/**
 * Returns the default instance whatever the receiver, so every Firebase shares one config.
 */
@Suppress("NOTHING_TO_INLINE")
inline val Firebase.getRemoteConfig: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()
