/*
 * Keeps one process-wide holder that opens, swaps and closes a local Realm and a synced Realm for
 * the signed-in MongoDB Realm user. In init, the stored sync setting, the repository's preferences
 * flow and the current user are combined; when all three allow it, the synced Realm is opened on
 * the main looper, and otherwise it is closed. The open Realms sit in LiveData, and
 * activeRealmFlow prefers the synced one under the same conditions, so observers switch without
 * polling. Sign-in and sign-out run on a single-thread dispatcher, and openGeneration drops the
 * results of opens that a later open has superseded.
 */
package app.data

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.livedata.BooleanPrefLiveData
import app.livedata.combine4
import preferences.AppPreferences
import app.realm.getSyncSession
import app.sync.SyncToLocalThread
import com.google.firebase.auth.FirebaseUser
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.mongodb.App
import io.realm.mongodb.AppConfiguration
import io.realm.mongodb.AppException
import io.realm.mongodb.Credentials
import io.realm.mongodb.ErrorCode
import io.realm.mongodb.User
import io.realm.mongodb.sync.ClientResetRequiredError
import io.realm.mongodb.sync.RecoverOrDiscardUnsyncedChangesStrategy
import io.realm.mongodb.sync.SyncConfiguration
import io.realm.mongodb.sync.SyncSession
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from getOrCreate; the default scope uses a
 * SupervisorJob, so a failing child coroutine does not cancel the scope's other children.
 */
class RealmManager private constructor(
    context: Context,
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) {

    private val clientResetListener = ClientResetListener()
    private val prefs = AppPreferences.getPreferences(context)
    private var activeSync: SyncToLocalThread? = null
    /**
     * Each openSyncRealm call increments this and captures the new value. If opens 1 and 2 have
     * both started and open 1 finishes last, its captured 1 differs from the current 2, so its
     * Realm is closed and never published.
     */
    private var openGeneration = 0
    private val realmApp: App
    /**
     * A single thread, so login and logout calls run one at a time and off the main thread.
     */
    private val realmDispatcher = newFixedThreadPoolContext(1, "Realm")
    private val mainHandler: Handler = Handler(context.mainLooper)
    /**
     * Supplies getPreferencesFlow, a Boolean that is the second condition for using sync besides
     * the stored setting.
     */
    private val appContainer = (context.applicationContext as MyApplication).createGradeRepository()

    /**
     * Set by sign-in and by init from a persisted login, and cleared by signOutAllUsers; every
     * change re-runs the open/close decision in init.
     */
    private val currentUser = MutableStateFlow<User?>(null)
    private val syncEnabledPref =
        BooleanPrefLiveData(prefs, "pref_sync_enabled", false)
    /**
     * Both Realm holders are written with .value, which LiveData requires on the main thread; that
     * is why close work is posted to mainHandler.
     */
    private val localRealm = MutableLiveData<Realm?>()
    private val syncRealm = MutableLiveData<Realm?>()
    private val activeRealmFlow: LiveData<Realm?>
    private val isSyncRealmFlow: LiveData<Boolean>

    /**
     * Closes any previous synced Realm first, then opens asynchronously. Every failure here,
     * including an unknown or logged-out user, is only logged, so syncRealm stays empty.
     */
    private fun openSyncRealm(user: User) {
        Log.d("RealmApp", "Starting Realm Sync with user_id ${user.id}")
        closeSyncRealm()
        val generation = ++openGeneration
        try {
            // The user is looked up by id in the app's known users; an id that is not there gives
            // null and takes the throw below.
            val realmUser = realmApp.allUsers()[user.id]
            if (realmUser != null && realmUser.isLoggedIn) {
                val config = RealmConfigFactory.createSyncConfig(user, syncErrorHandler)

                Realm.getInstanceAsync(config, object : Realm.Callback() {
                    override fun onSuccess(realm: Realm) {
                        Log.d("RealmApp", "Realm opened at path: ${realm.configuration.path}")
                        // A newer open has started since this one; this Realm is not used.
                        if (generation != openGeneration) {
                            realm.close()
                            return
                        }
                        // If the open completes while the app is backgrounded, the session is
                        // stopped at once; onAppForeground starts it again.
                        if (!isAppForeground()) {
                            Log.d("RealmApp", "Stopping sync session because the app is in the background")
                            getSyncSession(realm).stop()
                        }
                        // Subscriptions are set before the Realm is published, so observers never
                        // see it without them.
                        RealmConfigFactory.ensureSubscriptions(realm, user)
                        // The copy thread is created only when a default local configuration
                        // exists; otherwise activeSync stays null.
                        Realm.getDefaultConfiguration()?.let { localConfig ->
                            activeSync = SyncToLocalThread(localConfig, config)
                        }
                        // Publishing here makes activeRealmFlow switch to the synced Realm if the
                        // other conditions hold.
                        syncRealm.value = realm
                    }

                    override fun onError(exception: Throwable) {
                        Log.e("RealmApp", "Realm Sync failed to start.", exception)
                    }
                })
            } else{
                // Thrown only so that the catch below logs it the same way as other open failures.
                throw IllegalStateException("Failed to open Realm because the provided user is not logged in.")
            }
        } catch (e: Exception) {
            Log.e("RealmApp", "Realm Sync failed to start.", e)
        }
    }

    /**
     * This is initialized before the init block runs, so it is set by the time any open posted
     * from init reads it. On INVALID_SCHEMA_CHANGE the synced Realm is closed and its directory
     * removed; any other error is only logged.
     */
    private val syncErrorHandler = SyncSession.ErrorHandler { session, error ->
        if (error.errorCode == ErrorCode.INVALID_SCHEMA_CHANGE) {
            Log.e("RealmApp", "INVALID_SCHEMA_CHANGE: attempting delete", error)
            closeSyncRealm(deleteRealm = true)
        } else {
            Log.e("RealmApp", "Sync client raised an unhandled error.", error)
        }
    }

    /**
     * Returns at once when no synced Realm is held. The configuration is captured before closing,
     * so the path is still known for deletion.
     */
    private fun closeSyncRealm(deleteRealm: Boolean = false) {
        val syncedRealm: Realm = syncRealm.value ?: return
        val config = syncedRealm.configuration as? SyncConfiguration

        // The copy thread is stopped synchronously, before the posted close runs.
        activeSync?.stopSync()
        activeSync = null
        // Closing and clearing happen on the main looper, where the synced Realm is opened and
        // where LiveData may be set.
        mainHandler.post {
            var success: Boolean
            try {
                // A Realm that is already closed is just cleared, and deleted if asked.
                success = syncedRealm.isClosed
            } catch (e: Exception) {
                Log.e("RealmApp", "Could not evaluate whether Realm is closed.", e)
                success = false
            }

            if (success) {
                syncRealm.value = null
                Log.d("RealmApp", "Sync ended successfully: synced Realm is already closed.")

                if (deleteRealm) {
                    deleteSyncRealmDirectory(config = config)
                }
            } else {
                try {
                    syncedRealm.removeAllChangeListeners()
                    syncedRealm.close()
                } catch (e: IllegalStateException) {
                    Log.e("RealmApp", "Sync ended with error: synced Realm could not be closed", e)
                    syncRealm.value = null
                    return@post
                }
                syncRealm.value = null
                Log.d(
                    "RealmApp",
                    "Sync ended successfully at path: ${syncedRealm.configuration?.path}"
                )

                if (deleteRealm) {
                    deleteSyncRealmDirectory(config = config)
                }
            }
        }
    }

    /**
     * Deletes the whole folder holding the Realm file, not just the file. A null config does
     * nothing, and a failed delete is raised as SecurityException so that both failure kinds are
     * logged in one catch.
     */
    private fun deleteSyncRealmDirectory(config: SyncConfiguration?) {
        if (config == null) return

        try {
            val realmFile = File(config.path)
            val directory = realmFile.parentFile
            if (directory != null && directory.deleteRecursively()) {
                return
            }
            throw SecurityException("System could not delete Sync Realm directory.")
        } catch (e: SecurityException) {
            Log.e("RealmApp", "Error when deleting Realm after closing.", e)
        }
    }

    private fun isAppForeground(): Boolean {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // STARTED and RESUMED both count as foreground.
        return lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Every user gets a logout attempt even after one fails. Three users where the second throws
     * give [true, false, true], which returns false; no users returns true. currentUser is cleared
     * either way, which makes the init collector post another close.
     */
    suspend fun signOutAllUsers(): Boolean {
        closeSyncRealm()
        val allSignedOut = withContext(realmDispatcher) {
            val results = realmApp.allUsers().values.map { user ->
                try {
                    user.logOut()
                    Log.d("RealmApp", "Signed out user with id: ${user.id}")
                    true
                } catch (e: Exception) {
                    Log.e("RealmApp", "Sign out failed for user with id: ${user.id}", e)
                    false
                }
            }
            results.isEmpty() || results.all { it }
        }
        currentUser.value = null
        return allSignedOut
    }

    val users: List<User>
        get() = realmApp.allUsers().values.toList()

    /**
     * Falls back in order: the current Realm's configuration, then the default configuration, then
     * a new one from the factory.
     */
    fun getRealm(context: Context): RealmConfiguration {
        return getCurrentRealm()?.configuration ?: Realm.getDefaultConfiguration()
        ?: RealmConfigFactory.createRealmConfig(context)
    }


    fun getLocalRealm(): Realm? {
        return localRealm.value
    }

    fun getIsSyncRealmFlow(): LiveData<Boolean> = isSyncRealmFlow

    fun getActiveRealmFlow(): LiveData<Realm?> {
        return activeRealmFlow
    }

    /**
     * Only the stored setting is read here, not the repository flag that activeRealmFlow also
     * needs; with sync on but no synced Realm open, the local Realm is returned.
     */
    fun getCurrentRealm(): Realm? {
        return when {
            !prefs.getBoolean("pref_sync_enabled", false) -> localRealm.value
            else -> syncRealm.value ?: localRealm.value
        }
    }

    /**
     * Prefers the user of the open synced Realm and otherwise uses the app's current user.
     */
    fun getCurrentUserId(): String? {
        return (getSyncConfiguration() as? SyncConfiguration)?.user?.id ?: realmApp.currentUser()?.id
    }

    fun getSyncConfiguration(): RealmConfiguration? {
        return syncRealm.value?.configuration
    }

    fun setLocalRealm(realm: Realm) {
        localRealm.value = realm
    }

    /**
     * Does nothing when there is no synced Realm or it has no session; errors are logged without
     * the exception.
     */
    fun stopSync() {
        syncRealm.value?.let { realm ->
            val session = getSyncSession(realm) ?: return
            try {
                session.stop()
                Log.d("RealmApp", "Sync session suspended")
            } catch (e: Exception) {
                Log.e("RealmApp", "Failed to suspend sync session.")
            }
        }
    }

    fun resumeSync() {
        syncRealm.value?.let { realm ->
            val session = getSyncSession(realm) ?: return
            try {
                session.start()
                Log.d("RealmApp", "Sync session resumed")
            } catch (e: Exception) {
                Log.e("RealmApp", "Failed to resume sync session.")
            }
        }
    }

    /** The app came to the foreground: the synced Realm's session runs again. */
    fun onAppForeground() = resumeSync()

    /** The app went to the background: the synced Realm's session is suspended. */
    fun onAppBackground() = stopSync()

    /**
     * The qualified call reaches the package-level function of the same name, not this member. On
     * success, currentUser is set, which may trigger an open through the collector in init.
     */
    suspend fun signInWithFirebase(user: FirebaseUser) {
        withContext(realmDispatcher) {
            val firebaseJwtToken = app.data.signInWithFirebase(user) as String?
            // A blank token is thrown to the caller. Login failures below are logged and rethrown.
            if (firebaseJwtToken == null || firebaseJwtToken.isBlank()) {
                val e = IllegalArgumentException("Firebase Jwt token must not be null or empty.")
                Log.e("RealmApp", "SIGN-IN: Firebase failed", e)
                throw e
            }
            try {
                val firebaseCredentials = Credentials.jwt(firebaseJwtToken)
                val jwtUser = realmApp.login(firebaseCredentials)
                currentUser.value = jwtUser
                Log.d("RealmApp", "SIGN-IN: Firebase successful")
            } catch (e: AppException) {
                Log.e("RealmApp", "SIGN-IN: Firebase failed", e)
                throw e
            }
        }
    }

    init {
        val appId = "YOUR_REALM_APP_ID"
        realmApp = App(
            AppConfiguration.Builder(appId)
                .defaultSyncClientResetStrategy(clientResetListener)
                .build()
        )
        // The synced Realm is used only when sync is enabled in both settings and it is open
        activeRealmFlow = combine4(
            syncEnabledPref,
            localRealm,
            syncRealm,
            appContainer.getPreferencesFlow().asLiveData()
        ) { syncEnabled: Boolean?, localRealm: Realm?, syncRealm: Realm?, prefs: Boolean? ->
            if (syncEnabled == true && prefs == true && syncRealm != null) {
                syncRealm
            } else {
                localRealm
            }
        }
        // True only when the active Realm has a sync configuration; a null Realm maps to false.
        isSyncRealmFlow = activeRealmFlow.map { realm -> realm?.configuration is SyncConfiguration }

        // Any emission from the three inputs re-decides. With a signed-in user, the preferences
        // flag true and the stored setting false, a close is posted. Posting defers the work until
        // the current main-thread task ends.
        scope.launch(Dispatchers.Main) {
            combine(
                appContainer.getPreferencesFlow(),
                currentUser,
                syncEnabledPref.asFlow()
            ) { prefs, user, syncEnabled ->
                Triple(prefs, user, syncEnabled)
            }
                .collect { (prefs, user, syncEnabled) ->
                    if (user != null && prefs && syncEnabled) {
                        mainHandler.post { openSyncRealm(user) }
                    } else {
                        mainHandler.post { closeSyncRealm() }
                    }
                }

        }

        // Restores a persisted login; the StateFlow still delivers it to the collector launched
        // above.
        realmApp.currentUser()?.let { user ->
            Log.d("RealmApp", "INIT: User is signed-in.")
            currentUser.value = user
        }
    }

    /**
     * Every callback only logs; recovering or discarding unsynced changes is done by the Realm
     * strategy this implements.
     */
    class ClientResetListener: RecoverOrDiscardUnsyncedChangesStrategy {
        override fun onBeforeReset(realm: Realm) {
            Log.w("RealmApp", "Beginning client reset for: ${realm.path}")
        }

        override fun onManualResetFallback(
            session: SyncSession,
            error: ClientResetRequiredError
        ) {
            Log.e(
                "RealmApp",
                "Couldn't handle the client reset automatically. Client will be reset after" +
                        " restarting the app. ${error.errorMessage}"
            )
        }

        override fun onAfterDiscard(before: Realm, after: Realm) {
            Log.e("RealmApp", "Client reset discarded changes for:" + before.path)
        }

        override fun onAfterRecovery(before: Realm, after: Realm) {
            Log.e("RealmApp", "Client reset recovered changes for:" + before.path)
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: RealmManager? = null

        /**
         * Double-checked locking over the volatile field, so only one instance is built; contexts
         * passed after the first call are ignored.
         */
        fun getOrCreate(context: Context): RealmManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RealmManager(context).also { INSTANCE = it }
            }
        }
    }
}
