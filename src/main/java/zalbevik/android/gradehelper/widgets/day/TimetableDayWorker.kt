/*
 * Background work that refreshes every TimetableDayWidget with the day's timetable. A run first
 * marks all widgets as Loading, then loads the day info from TimetableDao and publishes it; any
 * exception instead publishes an Unavailable state and asks WorkManager to retry. The companion
 * schedules runs under two unique work names: one for a one-off refresh and one for a 30-minute
 * periodic refresh.
 */
package zalbevik.android.gradehelper.widgets.day

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.dao.TimetableDao
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class TimetableDayWorker(
    val workerContext: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(workerContext, parameters) {

    override suspend fun doWork(): Result {
        // `use` closes the dispatcher after the block, shutting down this executor so each run
        // ends its own thread.
        val executor = Executors.newSingleThreadExecutor()
        val dispatcher = executor.asCoroutineDispatcher()
        return dispatcher.use { withContext(it) {
            // The ids are read outside the try so the catch block can publish to the same widgets;
            // a failure here is not caught.
            val ids = GlanceAppWidgetManager(workerContext).getGlanceIds(TimetableDayWidget::class.java)
            try {
                // Publishing Loading first lets widgets show progress while getDayInfo runs.
                publishLessons(ids, state = TimetableDayInfo.Loading)
                val dayInfo: TimetableDayInfo = TimetableDao.getDayInfo(context = workerContext)
                publishLessons(ids, state = dayInfo)
                Result.success()
            } catch (exception: Exception) {
                Log.e("GlanceTDCWorker", "State update failed", exception)

                publishLessons(
                    ids = ids,
                    state = TimetableDayInfo.Unavailable(exception.message.orEmpty())
                )
                // runAttemptCount starts at 0, so attempts 0 through 99 retry and the run with
                // count 100 gives up.
                if (runAttemptCount < 100) Result.retry() else Result.failure()
            }
        } }
    }

    // Stores the given state for every widget instance, then redraws all of them.
    private suspend fun publishLessons(
        ids: List<GlanceId>,
        state: TimetableDayInfo,
    ) {
        ids.forEach { id ->
            updateAppWidgetState(
                workerContext,
                TimetableDayInfoStore,
                id
            ) { state }
        }
        // Called once, after every state is stored, so each widget redraws with its new state.
        TimetableDayWidget().updateAll(workerContext)
    }

    companion object {
        private val tag: String = TimetableDayWorker::class.java.simpleName

        fun enqueueOneTime(context: Context) {
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "Unique$tag",
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<TimetableDayWorker>().build(),
                )
        }

        fun enqueuePeriodic(context: Context, overwrite: Boolean = false) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                tag,
                if (overwrite) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<TimetableDayWorker>(
                    Duration.ofMinutes(30)
                ).build(),
            )
        }

        fun cancel(context: Context) {
            // This cancels only the periodic work, because the one-time work is enqueued under
            // "Unique" plus the tag.
            WorkManager
                .getInstance(context)
                .cancelUniqueWork(tag)
        }
    }
}
