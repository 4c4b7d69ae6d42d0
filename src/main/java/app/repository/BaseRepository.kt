/*
 * Gives repositories a Context and a helper that enqueues a one-time WorkManager job running
 * NotificationOneTimeSchedulerWorker with no constraints. Each call enqueues a new request, so
 * repeated calls queue duplicate work.
 */
package app.repository

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import zalbevik.android.gradehelper.notifications.NotificationOneTimeSchedulerWorker

abstract class BaseRepository(protected open val context: Context) {

    protected fun scheduleOneTimeNotification() {
        WorkManager.getInstance(context).apply {
            enqueue(
                OneTimeWorkRequest.Builder(NotificationOneTimeSchedulerWorker::class.java)
                    .build()
            )
        }
    }
}
