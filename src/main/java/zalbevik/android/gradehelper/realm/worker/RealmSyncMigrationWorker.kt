/*
 * Copies the records of the device-only Realm into the user's synced Realm as a one-off background
 * job. The companion enqueues it as unique work, and doWork runs on a private single-thread
 * dispatcher, so both Realm instances are opened, used and closed on one thread. It fails unless
 * the current Realm has a sync configuration and the local Realm is available. It reads every
 * local object type through repository getters from the base worker, then writes each list through
 * repositories bound to the synced Realm and the current user id.
 */
package zalbevik.android.gradehelper.realm.worker

import android.content.Context
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.Realm
import io.realm.mongodb.sync.SyncConfiguration
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class RealmSyncMigrationWorker(context: Context, workerParameters: WorkerParameters) :
    RealmSyncBaseWorker(context, workerParameters) {
    companion object {
        /**
         * Uses the class name as the unique work name, and KEEP ignores a new request while one
         * with that name is still pending or running.
         */
        fun enqueue(context: Context) {
            WorkManager
                .getInstance(context)
                .enqueueUniqueWork(
                    RealmSyncMigrationWorker::class.java.name,
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.Builder(RealmSyncMigrationWorker::class.java).build()
                )
        }
    }

    /**
     * Realm instances are thread-confined, and `use` closes the dispatcher and its executor only
     * after the block returns.
     */
    override suspend fun doWork(): Result = Executors.newSingleThreadExecutor().asCoroutineDispatcher().use { dispatcher -> withContext(dispatcher) {
        val app = applicationContext as MyApplication
        val realmManager = app.createDatabase()

        // Check if Realm is synced
        val syncConfig = realmManager.getCurrentRealm()?.configuration
        // A null configuration also fails this check; when it passes, syncConfig is smart-cast to
        // SyncConfiguration.
        if (syncConfig !is SyncConfiguration) {
            Log.e("RSMigrationWorker", "FAILURE: Realm is not syncing.")
            return@withContext Result.failure()
        }
        val syncedRealm: Realm = try {
            Realm.getInstance(syncConfig)
        } catch (e: Exception) {
            Log.e("RSMigrationWorker", "FAILURE: Failed to open synced Realm.", e)
            // Nothing has been opened yet at this point, so there is nothing to close.
            return@withContext Result.failure()
        }

        // Check if local Realm is open
        val localRealm: Realm = realmManager.getLocalRealm()?.configuration?.let {
            // Opens a separate instance from the local configuration, which this worker must close
            // itself.
            Realm.getInstance(it)
        } ?: run {
            Log.e("RSMigrationWorker", "FAILURE: Local Realm is not open.")
            // The synced Realm opened above has to be released on every exit path.
            syncedRealm.close()
            return@withContext Result.failure()
        }

        // Get all local planners
        val localPlanners = getPlannerRepo(localRealm)
            .getAllPlanners()

        // Planners decide whether anything is copied, so with none the other local types are left
        // where they are even if some exist.
        if (localPlanners.isEmpty()) {
            Log.d("RSMigrationWorker", "SUCCESS: No planners found in the local Realm.")
            syncedRealm.close()
            localRealm.close()
            return@withContext Result.success()
        } else {
            val localTerms = getTermRepo(localRealm)
                .getAllTerms()

            val localSubjects = getSubjectRepo(localRealm)
                .getAllSubjects()

            val localGrades = getGradeRepo(localRealm)
                .getAllGrades()

            val localEvents = getEventRepo(localRealm)
                .getAllItems()

            val localTeachers = getTeacherRepo(localRealm)
                .getAllTeachers()

            val localAttendances = getAttendanceRepo(localRealm)
                .getAllAttendance()

            val localTimetables = getTimetableRepo(localRealm)
                .getAllTimetables()

            val localLessons = getLessonRepo(localRealm)
                .getAllLessons()

            val localLessonOccurrences = getLessonOccurrenceRepo(localRealm)
                .getAllLessonOccurrences()

            val localHolidays = getHolidayRepo(localRealm)
                .getHolidays()

            // The id is passed to every synced-side repository used below.
            val key = realmManager.getCurrentUserId()

            // Insert all the local objects in the synced Realm
            // Insert all planners from the local Realm into the synced Realm
            val plannerRepo = getPlannerRepo(syncedRealm, key)
            // Planners are saved one by one, while the other types below are passed as whole
            // lists.
            localPlanners.forEach { plannerRepo.savePlanner(it) }
            getTermRepo(syncedRealm, key).insertTerms(localTerms)
            getSubjectRepo(syncedRealm, key).insertSubjects(localSubjects)
            getGradeRepo(syncedRealm, key).insertGradeList(localGrades)
            getEventRepo(syncedRealm, key).insertItems(localEvents)
            getTeacherRepo(syncedRealm, key).insertTeachers(localTeachers)
            getAttendanceRepo(syncedRealm, key).insertAttendanceList(localAttendances)
            getTimetableRepo(syncedRealm, key).insertTimetables(localTimetables)
            getLessonRepo(syncedRealm, key).insertLessons(localLessons)
            getLessonOccurrenceRepo(
                syncedRealm,
                key
            ).insertLessonOccurrences(localLessonOccurrences)
            getHolidayRepo(syncedRealm, key).run { localHolidays.forEach { getHolidayId(it) } }

            // Both instances are closed here on the dispatcher's thread before the executor shuts
            // down.
            syncedRealm.close()
            localRealm.close()
            return@withContext Result.success()
        }
    } }
}
