/*
 * Suspends until Firebase returns a force-refreshed ID token for the user, then resumes with the
 * token text through JwtCompleteListener.
 */
@file:JvmName("FirebaseSignIn")

package app.data

import android.util.Log
import com.google.firebase.auth.FirebaseUser
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

suspend fun signInWithFirebase(
    firebaseUser: FirebaseUser
): Any? =
    withTimeout(30_000) {
        suspendCancellableCoroutine { cont ->
            try {
                firebaseUser
                    .getIdToken(true)
                    .addOnCompleteListener(
                        JwtCompleteListener(cont)
                    )
            } catch (e: Exception) {
                Log.e("RealmApp", "SIGN-IN: failed", e)
                // Covers failures thrown while starting the token request; the check avoids
                // resuming twice.
                if (!cont.isCompleted) cont.resumeWithException(e)
            }
        }
    }
