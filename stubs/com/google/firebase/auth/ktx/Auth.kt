// Stand-in for firebase-auth-ktx's Kotlin entry point (Firebase.auth on com.google.firebase.ktx.Firebase), which
// is not served here.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
