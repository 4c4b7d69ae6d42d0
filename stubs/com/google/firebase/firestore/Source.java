// Replacement for Cloud Firestore's Source, which is not served here. The in-memory FirebaseFirestore reads the
// same data from every source.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
