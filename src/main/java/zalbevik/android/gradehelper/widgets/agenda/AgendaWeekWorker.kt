/*
 * Loads the week's agenda info, writes it into the Glance state of every AgendaWeekWidget and then
 * redraws them all. The job runs either every 30 minutes as unique periodic work or once on demand
 * under a separate unique name, so neither kind replaces the other. On any exception, each widget
 * gets an unavailable state carrying the exception message, and the run retries until the attempt
 * count reaches MAX_RETRIES. A forced refresh first shows a loading state before the data is read.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dao.WeekInfoDao
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class AgendaWeekWorker(
    val context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        // Each run builds its own single-thread dispatcher, and the whole body runs on it.
        val coroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        return try { withContext(coroutineDispatcher) {
            val manager = GlanceAppWidgetManager(context)
            val glanceIds = manager
                .getGlanceIds(AgendaWeekWidget::class.java)
            try {
                // Periodic requests carry no input data, so they always read false here and skip
                // the loading state.
                if (inputData.getBoolean("force_refresh", false))
                    updateStates(glanceIds, AgendaWeekInfo.Loading)
                val weekInfo = WeekInfoDao.getWeekInfo(context)
                updateStates(glanceIds, weekInfo)
                Result.success()
            } catch (e: Exception) {
                Log.e("GlanceAgendaWeekWorker", "State update failed", e)
                updateStates(glanceIds, AgendaWeekInfo.Unavailable(e.message ?: ""))
                // runAttemptCount starts at 0. With MAX_RETRIES at 100, attempts 0 through 99
                // retry and attempt 100 fails, for 101 attempts in all.
                if (runAttemptCount < MAX_RETRIES) Result.retry() else Result.failure()
            }
        }
        } finally {
            coroutineDispatcher.close()
        }
    }

    // Replaces the state of every widget with the given info, then redraws them
    private suspend fun updateStates(glanceIds: List<GlanceId>, info: AgendaWeekInfo) {
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(
                context,
                AgendaWeekInfoStore,
                glanceId,
            ) {
                info
            }
        }
        AgendaWeekWidget().updateAll(context)
    }

    companion object {
        /**
         * This is also the unique name of the periodic work. One-time work uses the same name with
         * a "Unique" prefix, so the two never collide.
         */
        private val TAG = AgendaWeekWorker::class.java.simpleName

        fun cancelWork(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(TAG)
        }

        fun schedulePeriodicWork(
            context: Context,
            override: Boolean = false
        ) {
            val workManager = WorkManager.getInstance(context)
            val workRequest = PeriodicWorkRequestBuilder<AgendaWeekWorker>(Duration.ofMinutes(30L))
                .build()
            // REPLACE cancels any existing schedule and starts a fresh 30-minute one. KEEP leaves
            // an existing schedule as it is.
            val policy =
                if (override) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP
            workManager.enqueueUniquePeriodicWork(TAG, policy, workRequest)
        }

        private const val MAX_RETRIES = 100

        fun enqueueOneTimeWork(
            context: Context,
            forceRefresh: Boolean = false
        ) {
            val workManager = WorkManager.getInstance(context)

            val data = Data.Builder()
                .putBoolean("force_refresh", forceRefresh)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(AgendaWeekWorker::class.java)
                .setInputData(data)
                .build()
            // Under KEEP, this request is dropped while a one-time run is pending or running, even
            // if that run has a different force_refresh value.
            workManager.enqueueUniqueWork(
                "Unique" + TAG,
                ExistingWorkPolicy.KEEP,
                workRequest
            )
        }
    }
}
