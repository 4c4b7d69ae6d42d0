// Stand-in for firebase-config's Kotlin entry point (Firebase.remoteConfig), which is not served here.
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
