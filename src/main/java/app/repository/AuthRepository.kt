/*
 * Keeps one app-wide view of the signed-in Firebase user and keeps RevenueCat and Realm in step
 * with it. A Firebase auth-state listener registered at construction drives everything. On each
 * change it emits a uid-change event, logs RevenueCat in or out, launches a Realm sign-in or
 * sign-out, and then publishes the user to a StateFlow. signInWithGoogle turns Firebase's task
 * callbacks into a suspend call with a timeout, signOut only raises an event, and getOrCreate
 * keeps one instance per process.
 */
package app.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.data.RealmManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.logOutWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import view.extensions.BillingEvent

class AuthRepository private constructor(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
    private val realmApp: RealmManager
) {
    private val currentUser = MutableStateFlow<FirebaseUser?>(null)
    val userState: StateFlow<FirebaseUser?> = currentUser
    /**
     * The getter calls asLiveData on every read, so each access returns a new LiveData instance.
     */
    val userLiveData: LiveData<FirebaseUser?>
        get() = currentUser.asLiveData()

    val isSignedIn: Boolean
        get() = currentUser.value != null

    private val authEvents = MutableLiveData<BillingEvent<String?>>()
    val authEventsLiveData: MutableLiveData<BillingEvent<String?>>
        get() = authEvents

    private val signOutEvents = MutableLiveData<BillingEvent<Unit>>()
    val signOutEventsLiveData: MutableLiveData<BillingEvent<Unit>>
        get() = signOutEvents

    init {
        // Registered once per instance and never removed here, so the listener lives as long as
        // the singleton.
        Firebase.auth.addAuthStateListener { auth ->
            val user = auth.currentUser

            // currentUser still holds the previous user at this point, so an event fires only when
            // the uid changes: null to A, A to B or A to null, but not A to A.
            if (user?.uid != currentUser.value?.uid) {
                // LiveData.setValue must run on the main thread and throws otherwise.
                authEvents.value = BillingEvent(user?.uid)
            }

            val revenueCatId = user?.uid
            if (revenueCatId != null) {
                Purchases.sharedInstance.logInWith(
                    revenueCatId,
                    onError = { error ->
                        Log.e(TAG, "RevenueCat sign in failed: ${error.message}")
                    },
                    onSuccess = { _, _ ->
                        Log.d(TAG, "Updated RevenueCat customerInfo for user: $revenueCatId")
                    }
                )
            } else {
                Purchases.sharedInstance.logOutWith(
                    onError = { error ->
                        Log.e(TAG, "RevenueCat sign out failed: ${error.message}")
                    },
                    onSuccess = { _ ->
                        Log.d(TAG, "RevenueCat updated customerInfo for user: null")
                    }
                )
            }

            // Realm work runs asynchronously, so currentUser below may change before the Realm
            // sign-in finishes; its failures are only logged.
            scope.launch {
                if (user != null) {
                    try {
                        realmApp.signInWithFirebase(user)
                        Log.d(TAG, "Realm sign in success.")
                    } catch (e: Exception) {
                        Log.e(TAG, "Realm sign in failed.", e)
                    }
                } else {
                    try {
                        realmApp.signOutAllUsers()
                        Log.d(TAG, "Realm sign out success.")
                    } catch (e: Exception) {
                        Log.e(TAG, "Realm sign out failed.", e)
                    }
                }
            }

            if (user != currentUser.value) {
                currentUser.value = user
            }
        }
    }

    suspend fun signInWithGoogle(account: GoogleSignInAccount): FirebaseUser =
        withTimeout(30 * 1_000L) {
            suspendCancellableCoroutine { continuation ->
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                Firebase.auth.signInWithCredential(credential)
                    .addOnSuccessListener {
                        // A successful result with a null user becomes an IllegalStateException
                        // instead of being returned.
                        it.user?.let { firebaseUser ->
                            continuation.resume(firebaseUser)
                        } ?: continuation.resumeWithException(IllegalStateException("Unexpected result for Firebase Auth."))
                    }.addOnFailureListener {
                        continuation.resumeWithException(it)
                    }
            }
        }

    fun signOut() {
        // Only posts an event; nothing here signs out of Firebase, RevenueCat or Realm.
        signOutEvents.value = BillingEvent(Unit)
    }

    companion object {
        private const val TAG = "AuthRepository"

        @Volatile
        private var instance: AuthRepository? = null

        fun getOrCreate(realmApp: RealmManager): AuthRepository {
            // Double-checked locking on the @Volatile field; once the instance exists, the
            // realmApp passed to later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: AuthRepository(realmApp = realmApp).also { instance = it }
            }
        }
    }
}
