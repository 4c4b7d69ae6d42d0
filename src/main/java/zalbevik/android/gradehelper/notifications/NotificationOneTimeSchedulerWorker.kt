/*
 * Runs a one-off background job that reads the selected planner's events, holidays and timetable
 * lessons from the local Realm database and passes them to NotificationScheduler to rebuild
 * scheduled notifications. Callers start it through enqueue, which submits a uniquely named
 * request to WorkManager. doWork then opens Realm on a dedicated thread, builds repositories over
 * Realm queries, resolves the planner and timetable, and closes the Realm before finishing.
 */
package zalbevik.android.gradehelper.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.data.examQuery
import app.data.holidayQuery
import app.data.homeworkQuery
import app.data.lessonQuery
import app.data.plannerQuery
import app.data.reminderQuery
import app.data.timetableQuery
import app.notify.NotificationScheduler
import app.repository.CollaborativeLessonRepository
import app.repository.EventRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.Realm
import io.realm.mongodb.sync.SyncConfiguration
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class NotificationOneTimeSchedulerWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        // All Realm work runs on one dedicated thread because a Realm instance may only be used on
        // the thread that opened it; the executor is closed in the finally block whether the work
        // ends normally or throws.
        val singleDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        return try { withContext(singleDispatcher) {
            delay(1000)

            val realmManager = (applicationContext as MyApplication).createDatabase()
            val realmConfig = realmManager.getRealm(applicationContext)
            val realm = Realm.getInstance(realmConfig)

            val plannerRepository = PlannerRepository(applicationContext, realm.plannerQuery())
            val timetableRepository =
                TimetableRepository(applicationContext, realm.timetableQuery())
            val holidayRepository = HolidayRepository(applicationContext, realm.holidayQuery())
            val lessonRepository = CollaborativeLessonRepository(applicationContext, realm.lessonQuery())
            val eventRepository = EventRepository(
                applicationContext,
                realm.homeworkQuery(),
                realm.examQuery(),
                realm.reminderQuery(),
            )

            // Synced and local databases keep separate selected planner ids, so the id is chosen
            // by the kind of configuration before getPlannerByIdOrFirst resolves it.
            val plannerId = when (realmConfig) {
                is SyncConfiguration -> plannerRepository.selectedSyncedPlannerId
                else -> plannerRepository.selectedPlannerId
            }
            val planner = plannerRepository.getPlannerByIdOrFirst(plannerId)
            // With no planner there is nothing to schedule, so the job reports success without
            // changing any notifications.
            if (planner == null) {
                realm.close()
                return@withContext Result.success()
            }

            val timetableId = timetableRepository.selectedTimetableId
            val timetable = timetableRepository.getTimetable(planner.id, timetableId)
            val events = eventRepository.getItemsForPlanner(planner.id)
            val holidays = holidayRepository.getHolidaysForPlanner(planner.id)

            // A missing timetable gives an empty lesson list, so events and holidays are still
            // rescheduled.
            val lessons = timetable?.id?.let { timetableId ->
                lessonRepository.getLessonsByTimetable(timetableId)
            } ?: emptyList()
            NotificationScheduler.reschedule(applicationContext, events, lessons, holidays)

            realm.close()
            Result.success()
        } } finally {
            singleDispatcher.close()
        }
    }

    companion object {
        /**
         * With KEEP, a new call is ignored rather than queued while a request under this name is
         * still pending or running.
         */
        fun enqueue(context: Context) {
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "zalbevik.android.gradehelper.NotificationOneTimeSchedulerWorker",
                    ExistingWorkPolicy.KEEP,
                    buildRequest()
                )
        }

        private fun buildRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequestBuilder<NotificationOneTimeSchedulerWorker>()
                .build()
        }
    }

}
