// Replacement for firebase-firestore's Kotlin entry point (Firebase.firestore), which is not served here.
package com.google.firebase.firestore

import com.google.firebase.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
