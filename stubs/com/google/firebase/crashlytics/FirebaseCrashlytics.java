// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which is not served here:
// there is no crash-report server, so nothing is recorded.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
    }
}
