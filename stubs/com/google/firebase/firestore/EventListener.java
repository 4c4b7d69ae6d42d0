// Replacement for Cloud Firestore's EventListener, which is not served here: receives each snapshot a listener
// registered with Query.addSnapshotListener is given.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
