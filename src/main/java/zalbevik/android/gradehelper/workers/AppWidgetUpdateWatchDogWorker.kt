/*
 * Keeps one periodic WorkManager job that asks WidgetTextRenderer to redraw the app's widgets.
 * enqueue registers the job under a fixed unique name, and doWork performs each refresh and
 * reports success.
 */
package zalbevik.android.gradehelper.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.widgets.glance.WidgetTextRenderer
import java.util.concurrent.TimeUnit

/** Every hour, refreshes the home-screen widgets, so that "today" and the next class stay current. */
class AppWidgetUpdateWatchDogWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        WidgetTextRenderer.refreshWidgets(applicationContext)
        return Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            // With KEEP, a repeated enqueue leaves the existing job and its next run time
            // untouched; one hour is above WorkManager's fifteen-minute minimum for periodic work.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "zalbevik.android.gradehelper.AppWidgetUpdateWatchDogWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<AppWidgetUpdateWatchDogWorker>(1, TimeUnit.HOURS).build()
            )
        }
    }
}
