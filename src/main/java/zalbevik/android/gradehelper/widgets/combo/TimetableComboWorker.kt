/*
 * Refreshes all combo timetable widgets in the background. On each WorkManager run, every widget
 * is marked as loading, the upcoming class is fetched from LessonsDao, the result is stored in
 * each widget's Glance state, and the widgets are redrawn. Errors are stored as Unavailable and
 * retried until the attempt limit is reached. One-off and periodic requests use different unique
 * names, so neither replaces the other, and cancelWork stops only the periodic one.
 */
package zalbevik.android.gradehelper.widgets.combo

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassInfo
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingDataStore
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import widgets.combo.timetable.TimetableComboWidget
import dao.LessonsDao

internal class TimetableComboWorker(
    val appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        /**
         * This is compared against runAttemptCount, so once 100 attempts have been made, a failed
         * run ends with failure instead of another retry.
         */
        private const val MAX_ATTEMPTS = 100
        private val TAG = TimetableComboWorker::class.java.simpleName

        /**
         * With KEEP, this request is dropped if a one-off refresh under the same name is still
         * queued or running.
         */
        fun enqueueOnce(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                "Unique$TAG",
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(TimetableComboWorker::class.java).build(),
            )
        }

        /**
         * Setting cancelPrevious selects REPLACE, which restarts the 30-minute schedule; the
         * default KEEP leaves an existing schedule running.
         */
        fun enqueuePeriodic(context: Context, cancelPrevious: Boolean = false) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                TAG,
                if (cancelPrevious) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(
                    TimetableComboWorker::class.java,
                    Duration.ofMinutes(30),
                ).build(),
            )
        }

        fun cancelWork(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(TAG)
        }
    }

    override suspend fun doWork(): Result = Executors.newSingleThreadExecutor().asCoroutineDispatcher().use { dispatcher -> withContext(dispatcher) {
        val glanceIds = GlanceAppWidgetManager(appContext)
            .getGlanceIds(TimetableComboWidget::class.java)

        try {
            // Show the loading state before fetching the current data
            refreshItems(glanceIds, TimetableUpcomingClassInfo.Loading)
            val value = LessonsDao.load(appContext)
            refreshItems(glanceIds, value)
            Result.success()
        } catch (exception: Exception) {
            Log.e("GlanceTComboWorker", "State update failed", exception)
            // This moves the widgets off Loading into an Unavailable state that carries the
            // exception message.
            refreshItems(glanceIds, TimetableUpcomingClassInfo.Unavailable(exception.message.orEmpty()))
            if (runAttemptCount < MAX_ATTEMPTS) Result.retry() else Result.failure()
        }
    } }

    private suspend fun refreshItems(
        glanceIds: List<GlanceId>,
        value: TimetableUpcomingClassInfo,
    ) {
        // Every instance receives the same value; only the stored state changes here, and the
        // updateAll call below redraws the widgets from it.
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(
                context = appContext,
                definition = TimetableUpcomingDataStore,
                glanceId = glanceId,
                updateState = { value },
            )
        }
        // A new widget object is enough here because updateAll redraws every placed instance of
        // this widget class.
        TimetableComboWidget().updateAll(appContext)
    }
}
