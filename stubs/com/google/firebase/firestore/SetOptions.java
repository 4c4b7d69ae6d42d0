// Replacement for Cloud Firestore's SetOptions, which is not served here: merge() makes a set keep the fields
// it does not name.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
