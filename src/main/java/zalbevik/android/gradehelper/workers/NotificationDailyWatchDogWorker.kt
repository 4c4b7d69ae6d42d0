package zalbevik.android.gradehelper.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import zalbevik.android.gradehelper.notifications.NotificationOneTimeSchedulerWorker
import java.util.concurrent.TimeUnit

/** Once a day, reschedules the notifications (alarms are set two weeks ahead and lost on some updates). */
class NotificationDailyWatchDogWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        NotificationOneTimeSchedulerWorker.enqueue(applicationContext)
        return Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            // KEEP: calling this on every start leaves the running schedule as it is.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "zalbevik.android.gradehelper.NotificationDailyWatchDogWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<NotificationDailyWatchDogWorker>(1, TimeUnit.DAYS).build()
            )
        }
    }
}
