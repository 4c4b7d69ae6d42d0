package zalbevik.android.gradehelper.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * INTERIM, to be deleted when the first-commit NotificationOneTimeSchedulerWorker
 * (src/pending/java/zalbevik/android/gradehelper/notifications/) moves in: that worker needs MyApplication and
 * app.notify, which are not in the build yet. It stands only as the worker class that BaseRepository enqueues;
 * it is abstract, so WorkManager cannot run it and no notification is scheduled until the real one is in.
 * enqueue (called by workers.NotificationDailyWatchDogWorker) has the real one's signature and schedules nothing.
 */
abstract class NotificationOneTimeSchedulerWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun enqueue(context: Context) {}
    }
}
