// Replacement for Cloud Firestore's ListenerRegistration, which is not served here: remove() stops a snapshot
// listener of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
