// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth), which is not served here.
// No sign-in server: signInWithCredential signs in, on this device only, the user the credential names (a Google
// ID token's "sub" claim, as a sign-in screen would hand it over); the user is kept in memory for the process.
// Auth-state listeners are called on the main thread on registration and on each sign-in and sign-out.
// Provider flows that need a browser (startActivityForSignInWithProvider) fail: there is no provider here.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final CopyOnWriteArrayList<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String subject = credential.subject();
        if (subject == null) {
            return Tasks.forException(new FirebaseException("The credential holds no token."));
        }
        FirebaseUser user = new FirebaseUser(credential.getProvider(), subject, credential.email());
        setUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    /** No provider flow is ever pending here. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return Tasks.forException(new FirebaseException(
                "Sign-in with " + provider.getProviderId() + " needs its provider, which is not available here."));
    }

    public void signOut() {
        setUser(null);
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }
}
