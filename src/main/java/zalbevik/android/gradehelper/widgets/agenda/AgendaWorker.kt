/*
 * Refreshes every AgendaWidget instance by writing an AgendaInfo into each widget's Glance state
 * and then redrawing them all. schedulePeriodic enqueues a repeating 30-minute job, and
 * enqueueRefresh enqueues a one-off job carrying a force_refresh flag; both run doWork. A forced
 * run first publishes Loading, then the result of EventDao.agendaInfo. If an exception is thrown,
 * it publishes Unavailable and asks WorkManager to retry.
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
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dao.EventDao
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class AgendaWorker(
    val context: Context,
    workerParameters: WorkerParameters
) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        private val tag: String = AgendaWorker::class.java.simpleName

        /**
         * With replace set, a periodic job already registered under this name is swapped for the
         * new request; otherwise the existing one stays and this request is dropped.
         */
        fun schedulePeriodic(context: Context, replace: Boolean = false) {
            val workManager = WorkManager.getInstance(context)
            val request = PeriodicWorkRequestBuilder<AgendaWorker>(
                Duration.ofMinutes(30)
            )

            workManager.enqueueUniquePeriodicWork(
                tag,
                if (replace) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP,
                request.build()
            )
        }

        fun enqueueRefresh(context: Context, forceRefresh: Boolean){
            val workManager = WorkManager.getInstance(context)
            val request = OneTimeWorkRequestBuilder<AgendaWorker>()

            val data = Data.Builder()
            data.putBoolean("force_refresh", forceRefresh)

            // KEEP means a call made while a one-off refresh is still pending or running is
            // ignored, along with its force_refresh value.
            workManager.enqueueUniqueWork(
                "Unique$tag",
                ExistingWorkPolicy.KEEP,
                request.setInputData(data.build()).build()
            )
        }

        /**
         * Uses the same unique name as schedulePeriodic, so it stops the periodic job.
         */
        fun cancelRefresh(context: Context){
            WorkManager.getInstance(context).cancelUniqueWork(tag)
        }
    }

    /**
     * Each run builds its own single-thread dispatcher, and use closes it when the block finishes.
     */
    override suspend fun doWork(): Result = Executors.newSingleThreadExecutor().asCoroutineDispatcher().use { dispatcher -> withContext(dispatcher) {
        val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(AgendaWidget::class.java)

        try {
            val forceRefresh = inputData.getBoolean("force_refresh", false)

            // Show loading state if needed
            if (forceRefresh)
                updateAgendaItems(glanceIds, AgendaInfo.Loading)

            // Update state to display updated agenda
            updateAgendaItems(glanceIds, EventDao.agendaInfo(context))

            Result.success()

        } catch (e: Exception) {
            Log.e("GlanceAgendaWorker","State update failed", e)

            // Update state to display error
            updateAgendaItems(glanceIds, AgendaInfo.Unavailable(e.message ?: ""))

            // For example, a run with runAttemptCount 99 still returns retry, while a run at 100
            // gives up with failure.
            if (runAttemptCount < 100) Result.retry() else Result.failure()
        }
    } }

    /**
     * Every widget receives the same AgendaInfo, and updateAll then redraws them from the stored
     * state.
     */
    private suspend fun updateAgendaItems(glanceIds: List<GlanceId>, modelClass: AgendaInfo) {
        for (glanceId in glanceIds) {
            updateAppWidgetState(context, AgendaInfoStore, glanceId) {
                modelClass
            }
        }

        AgendaWidget().updateAll(context)
    }

}
