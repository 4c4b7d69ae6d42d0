/*
 * Moves older metadata into the current directories as background work. Teacher files in the
 * private "teachers" app directory are renamed into the new teachers directory. Files in the
 * external "Attachments" and "School Recordings" folders are copied into the new attachments and
 * recordings directories. The worker is enqueued as unique work with KEEP, so asking again while a
 * migration is still unfinished adds nothing.
 */
package zalbevik.android.gradehelper.update

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import zalbevik.android.gradehelper.RecordingsFragment
import zalbevik.android.gradehelper.metadata.ImageFileStore
import storage.MetadataDirs
import java.io.File

class MetadataMigrationWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {

    /**
     * Fails at once if any destination directory can't be obtained, before any file is touched.
     */
    override suspend fun doWork(): Result {
        val metadataDirs = MetadataDirs.getTeachersDir(applicationContext) ?: return Result.failure()
        val attachmentsDir = ImageFileStore.getAttachmentsDir(applicationContext) ?: return Result.failure()
        val recordingsDir = RecordingsFragment.getRecordingsDir(applicationContext) ?: return Result.failure()

        var succeeded = true

        // getDir creates the directory if it is missing. Each file is moved by rename; a failed
        // rename marks the run as failed but the loop goes on.
        val oldTeachersDir = applicationContext.getDir("teachers", Context.MODE_PRIVATE)

        oldTeachersDir.listFiles()?.let {
            for (file in it) {
                if (!file.renameTo(File(metadataDirs, file.name))) succeeded = false
            }
        } ?: run { succeeded = false }

        // listFiles returns null for a folder that is missing or can't be listed, and that sets
        // succeeded to false.
        val oldExternalAttachmentsDir = File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Attachments")
        oldExternalAttachmentsDir.listFiles()?.let {
            for (file in it) {
                try {
                    val destFile = File(attachmentsDir, file.name)
                    // copyTo doesn't overwrite by default, so a file already at the destination
                    // throws. That error is logged only and doesn't change succeeded. Source files
                    // are left in place.
                    file.copyTo(destFile)
                } catch (e: Exception) {
                    Log.e("MetadataMigrationWorker", "Failed to copy event attachments from external folder")
                }
            }
        } ?: run { succeeded = false }

        val oldExternalRecordingsDir = File(applicationContext.getExternalFilesDir(null), "School Recordings")
        oldExternalRecordingsDir.listFiles()?.let {
            for (file in it) {
                try {
                    val destFile = File(recordingsDir, file.name)
                    file.copyTo(destFile)
                } catch (e: Exception) {
                    Log.e("MetadataMigrationWorker", "Failed to copy recordings from external folder")
                }
            }
        } ?: run { succeeded = false }

        // The result reflects only failed renames and folders that couldn't be listed, not copy
        // errors.
        return if (succeeded) Result.success() else Result.failure()
    }

    companion object {

        private fun buildWorkRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(MetadataMigrationWorker::class.java).build()
        }

        /**
         * A fixed unique name combined with KEEP means the new request is dropped while earlier
         * work under this name is still unfinished.
         */
        fun enqueue(context: Context) {
            val key = "zalbevik.android.gradehelper.MetadataMigrationWorker"

            WorkManager.getInstance(context).enqueueUniqueWork(
                key,
                ExistingWorkPolicy.KEEP,
                buildWorkRequest()
            )
        }
    }
}
