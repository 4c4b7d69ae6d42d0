/*
 * Refreshes the upcoming-class widgets in the background through WorkManager. The companion
 * schedules a unique periodic job every 30 minutes, schedules a separate one-off job under its own
 * name, or cancels the periodic job. Each run marks every widget instance as loading and then
 * loads the lessons. It then writes either the result or an error state into each instance's
 * Glance state and redraws them all.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dao.LessonsDao
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class TimetableUpcomingClassWorker(
    val appContext: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(appContext, workerParameters) {

    companion object {
        private val WORK_NAME = TimetableUpcomingClassWorker::class.java.simpleName

        /**
         * With replace false, an already scheduled chain under the same name is kept with its
         * timing unchanged, so repeated calls, such as one from each widget enable, do not restart
         * the 30-minute clock; replace true cancels the chain and schedules it again.
         */
        fun enqueuePeriodic(context: Context, replace: Boolean = false) {
            val workManager = WorkManager.getInstance(context)
            val worker = PeriodicWorkRequest.Builder(
                workerClass = TimetableUpcomingClassWorker::class.java,
                repeatInterval = Duration.ofMinutes(30L)
            )
            workManager.enqueueUniquePeriodicWork(
                WORK_NAME,
                if (replace)
                    ExistingPeriodicWorkPolicy.REPLACE
                else
                    ExistingPeriodicWorkPolicy.KEEP,
                worker.build()
            )
        }

        fun enqueueOneTime(context: Context) {
            val workManager = WorkManager.getInstance(context)
            val worker = OneTimeWorkRequest.Builder(TimetableUpcomingClassWorker::class.java)
            // A name distinct from the periodic job keeps this request from clashing with that
            // chain, and KEEP ignores a new request while an earlier one-off run is still pending
            // or running.
            workManager.enqueueUniqueWork(
                "Unique$WORK_NAME",
                ExistingWorkPolicy.KEEP,
                worker.build()
            )
        }

        fun cancelWork(context: Context) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork(WORK_NAME)
        }
    }

    // Stores the same info in every widget instance's state, then redraws all widgets
    private suspend fun updateLessons(
        glanceIds: List<GlanceId>,
        info: TimetableUpcomingClassInfo
    ) {
        glanceIds.forEach {
            updateAppWidgetState(
                context = appContext,
                definition = TimetableUpcomingDataStore,
                glanceId = it,
            ) {
                // The previous state is discarded, so each instance ends up holding exactly this
                // value.
                info
            }
        }
        // Redrawing only after every state has been written lets each instance render the new
        // value.
        TimetableUpcomingClassWidget().updateAll(appContext)
    }

    override suspend fun doWork(): Result {
        val context = Executors.newSingleThreadExecutor()
        return context.asCoroutineDispatcher().use { dispatcher -> withContext(dispatcher) {
            // This call sits outside the try, so a failure here ends the run without any error
            // state being written.
            val glanceIds = GlanceAppWidgetManager(appContext)
                .getGlanceIds(TimetableUpcomingClassWidget::class.java)
            try {
                updateLessons(
                    glanceIds,
                    TimetableUpcomingClassInfo.Loading,
                )

                val upcomingClassInfo = LessonsDao.load(appContext)

                updateLessons(
                    glanceIds,
                    upcomingClassInfo
                )
                Result.success()
            } catch (e: Exception) {
                Log.e("GlanceTUCWorker", "State update failed", e)
                // A null exception message becomes an empty string, so the error state always
                // receives a non-null text.
                updateLessons(
                    glanceIds,
                    TimetableUpcomingClassInfo.Unavailable(e.message ?: "")
                )
                // Retry until the attempt limit is reached, then give up
                if (runAttemptCount < 100) Result.retry() else Result.failure()
            }
        } }
    }
}
