/*
 * Duplicates one planner in the background. enqueue schedules a one-time WorkManager request
 * carrying the planner id. doWork later reads that id, opens a Realm, loads the planner through
 * PlannerRepository and asks the repository to copy it. All Realm work runs on one dedicated
 * thread, and the Realm is closed on both the not-found path and the success path.
 */
package zalbevik.android.gradehelper.realm.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.data.plannerQuery
import app.repository.PlannerRepository
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class RealmPlannerDuplicateWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    /**
     * Assigned in doWork before any call to closeRealm, so closeRealm must never run ahead of that
     * assignment.
     */
    private lateinit var traceableRealm: Realm

    override suspend fun doWork(): Result {
        // Realm instances are tied to the thread that opened them, so opening, querying and
        // closing all happen on this one executor thread. use closes the dispatcher and its thread
        // when the block ends.
        return Executors.newSingleThreadExecutor().asCoroutineDispatcher().use { dispatcher -> withContext(dispatcher) {

            // This key must match the one written by enqueue.
            val plannerId: String = inputData.getString("planner_id") ?: run {
                Log.e("RealmPDWorker", "Missing planner_id.")
                return@withContext Result.failure()
            }

            val realmManager = (applicationContext as MyApplication).createDatabase()
            val realmConfig: RealmConfiguration = realmManager.getRealm(applicationContext)

            try {
                traceableRealm = Realm.getInstance(realmConfig)
            } catch (e: Exception) {
                Log.e("RealmPDWorker", "Failed to open Realm.", e)
                return@withContext Result.failure()
            }

            val plannerRepo = PlannerRepository(
                applicationContext,
                traceableRealm.plannerQuery()
            )
            val planner = plannerRepo.getPlanner(plannerId)

            // Closing here as well keeps the Realm, which is already open at this point, from
            // being left open on this failure path.
            if (planner == null) {
                Log.e("RealmPDWorker", "No planner found with id: $plannerId.")
                closeRealm()
                return@withContext Result.failure()
            }

            plannerRepo.duplicatePlanner(planner)
            closeRealm()

            Result.success()
        } }
    }

    private fun closeRealm() {
        traceableRealm.close()
    }

    companion object {
        /**
         * Each call enqueues a new, independent request, so calling this twice for the same id
         * schedules two duplications.
         */
        fun enqueue(context: Context, plannerId: String) {
            val workManager = WorkManager.getInstance(context)
            val request = OneTimeWorkRequest.Builder(RealmPlannerDuplicateWorker::class.java)
                .setInputData(workDataOf("planner_id" to plannerId))
                .build()

            workManager.enqueue(request)
        }
    }
}
