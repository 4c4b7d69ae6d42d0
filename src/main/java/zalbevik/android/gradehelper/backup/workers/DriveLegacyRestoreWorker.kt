package zalbevik.android.gradehelper.backup.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.drive.downloadFile
import com.google.api.services.drive.Drive
import kotlinx.coroutines.coroutineScope
import java.io.File

class DriveLegacyRestoreWorker(
    context: Context,
    workerParameters: WorkerParameters,
    private val driveService: Drive,
) : CoroutineWorker(context, workerParameters) {
    companion object {}

    override suspend fun doWork(): Result {
        // Both input keys are required. A missing one throws before the local file is touched.
        val fileId = inputData.getString("file_id")!!
        val fileToReplace = inputData.getString("local_filename")!!

        // Clear the previous legacy realm and replace it with downloaded file
        val legacyRealmFolder = applicationContext.getDatabasePath("a").parent
        // getDatabasePath is used only to find the databases folder. The target is named "zalbevik."
        // plus the given name.
        val previousCopy = File(legacyRealmFolder, "zalbevik." + fileToReplace)
        // The delete result is ignored, so there need not be a previous copy.
        previousCopy.delete()
        return coroutineScope {
            driveService.downloadFile(fileId, previousCopy)

            Result.success()
        }
    }
}
