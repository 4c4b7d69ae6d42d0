package app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import configvalue.RemoteConfigValue
import firebase.FirebaseEntry

@Suppress("NOTHING_TO_INLINE")
inline fun FirebaseRemoteConfig.getValue(key: String): RemoteConfigValue = this.getValue(key)

/**
 * Returns the default instance whatever the receiver, so every FirebaseEntry shares one config.
 */
@Suppress("NOTHING_TO_INLINE")
inline val FirebaseEntry.getRemoteConfig: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()
