// Replacement for Cloud Firestore's FirebaseFirestoreException, which is not served here. The in-memory
// FirebaseFirestore never fails a listener, so none is thrown; it names the error argument of EventListener.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
