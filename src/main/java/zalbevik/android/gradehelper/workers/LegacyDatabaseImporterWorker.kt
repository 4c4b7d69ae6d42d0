package zalbevik.android.gradehelper.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Interim until the shell's issue (branch app) brings its LegacyDatabaseImporterWorker in; that file
 * replaces this one at merge. Only the type, so that DriveBackupViewModel, which chains it after a
 * legacy download, compiles: it imports nothing and reports failure.
 */
class LegacyDatabaseImporterWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = Result.failure()
}
