/*
 * Runs the sync flow under Robolectric in a fixed order: a local planner, a FirebaseAuth sign-in
 * with a hand-built Google credential, the cloud-sync settings page, a lifetime purchase written
 * to the billing database, then the switch on. After that it runs the migration worker directly
 * and turns the switch off. The app, the FirebaseAuth singleton and the billing database carry
 * state from step to step, so each step relies on the ones before it.
 */
package zalbevik.android.gradehelper.realm.worker

import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import billing.BillingRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import io.realm.mongodb.sync.SyncConfiguration
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import R8.CloudSyncPreferenceFragment
import android.content.Intent
import org.robolectric.Robolectric
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.settings.PreferenceActivity
import zalbevik.android.gradehelper.data.disk.db.BillingDatabase
import zalbevik.android.gradehelper.data.model.InAppStatus
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.idleUntil
import preferences.AppPreferences
import zalbevik.android.gradehelper.startApp

/**
 * Cloud sync (a premium feature: the test sets paid): turned on from its settings page by a signed-in user, the page
 * offers the upload, the migration moves the local planners into the synced store and the app reads them there;
 * turned off, the app reads the local store again.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CloudSyncTest {
    /**
     * Each of the ten rounds sleeps 50 ms of real time so background threads can post their
     * results, then advances the paused main looper by one second to run them: about half a second
     * of wall time and ten seconds of looper time in all.
     */
    private fun idle() = repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    @Test
    fun syncOnMovesThePlannersIntoTheSyncedStoreAndOffGoesBack() {
        val app = startApp()
        runBlocking { app.plannerRepository.insertPlanner(Planner("p1", "School", null)) }
        app.createDataSource()
        val claims = java.util.Base64.getUrlEncoder().withoutPadding()
            .encodeToString("""{"sub":"ann","email":"ann@example.com"}""".toByteArray())
        // The token has three dot-separated parts, and the middle one holds the claims, a subject
        // and an email, as URL-safe unpadded base64; the sign-in task is not awaited here, and
        // idle() lets it finish.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h.$claims.s", null))
        idle()
        val intent = Intent(app, PreferenceActivity::class.java).putExtra("Type", PreferenceActivity.CLOUD_SYNC)
        // setup() takes the activity through create, start and resume so its fragment is attached;
        // the cast fails if the frame holds a different page.
        val page = Robolectric.buildActivity(PreferenceActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentById(R.id.settings_frameLayout) as CloudSyncPreferenceFragment
        // The page's host asks the purchase server about the new user, which answers unpaid; then the user buys
        idleUntil { AppPreferences.getPreferences(app).getString("billing_current_user_uid", null) != null }
        val db = BillingDatabase.getDatabase(app)
        runBlocking {
            BillingRepository.getInstance(db.syncSteps(), db.syncStepsV2())
                .replaceAll(listOf(InAppStatus(isAlreadyOwned = true, product = "premium_lifetime")), emptyList())
        }
        // The empty observer keeps the LiveData active; a derived LiveData with no observer may
        // never have its value set.
        val uploadPending = page.authViewModel.isUploadPending().also { it.observeForever {} }
        page.setSyncEnabled(true) // the page's switch
        val realm = app.createDatabase()
        idleUntil { uploadPending.value == true && realm.getCurrentRealm()?.configuration is SyncConfiguration }
        assertEquals(true, uploadPending.value)
        assertTrue(realm.getCurrentRealm()?.configuration is SyncConfiguration)
        // The synced store starts empty: the local planner is not listed before the migration
        // runs.
        assertEquals(emptyList<String>(), runBlocking { app.plannerRepository.getAllPlanners() }.map { it.name })

        val executor = Executors.newSingleThreadExecutor()
        // The parameters are built by hand: a fresh id, empty input, no tags, run attempt and
        // generation 0, and a single-thread executor. The progress and foreground updaters return
        // futures that are never completed, so a worker awaiting either would block.
        val params = WorkerParameters(UUID.randomUUID(), workDataOf(), emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), app.workManagerConfiguration.workerFactory,
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        // The upload row enqueues this worker; it runs here as WorkManager would run it
        assertEquals(ListenableWorker.Result.success(), runBlocking { RealmSyncMigrationWorker(app, params).doWork() })
        idleUntil { runBlocking { app.plannerRepository.getAllPlanners() }.isNotEmpty() }
        assertEquals(listOf("School"), runBlocking { app.plannerRepository.getAllPlanners() }.map { it.name })

        page.setSyncEnabled(false)
        idleUntil { realm.getCurrentRealm()?.configuration !is SyncConfiguration }
        assertTrue(realm.getCurrentRealm()?.configuration !is SyncConfiguration)
        assertEquals(listOf("School"), runBlocking { app.plannerRepository.getAllPlanners() }.map { it.name })
    }

    @After
    fun signOut() {
        // FirebaseAuth is a process-wide singleton, so signing out keeps a later test from
        // starting signed in; idle() lets the sign-out reach its listeners.
        FirebaseAuth.getInstance().signOut()
        idle()
    }
}
