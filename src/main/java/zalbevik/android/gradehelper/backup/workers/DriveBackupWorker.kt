/*
 * Copies the local Realm database to a Drive folder whose id comes from the input data. It lists
 * the folder, uploads "planner-db.realm" as "backup-db.realm", and deletes the earlier files of
 * that name only after a non-null upload result; a null result returns failure and keeps them.
 */
package zalbevik.android.gradehelper.backup.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.data.RealmConfigFactory
import app.drive.deleteFile
import app.drive.listFiles
import app.drive.createFile
import com.google.api.services.drive.Drive
import kotlinx.coroutines.coroutineScope
import java.io.File

class DriveBackupWorker(
    context: Context,
    workerParameters: WorkerParameters,
    private val driveService: Drive
) : CoroutineWorker(context, workerParameters) {

    companion object {}

    override suspend fun doWork(): Result {


        // A missing "folder_id" throws here, before any Drive call is made.
        val folderId = inputData.getString("folder_id")!!
        val localRealm = RealmConfigFactory.getRealmFile(applicationContext)

        val fileToUpload = File(localRealm, "planner-db.realm")


        return coroutineScope {
            val existingFiles = driveService.listFiles(
                folderId,
            )
            // Ids are taken before the upload, so the new backup is never among those deleted.
            val existingBackups =
                existingFiles.filter { it.name == "backup-db.realm" }
                    .map { it.id }


            val uploadedFile = driveService.createFile(
                fileToUpload,
                "backup-db.realm",
                folderId
            )

            // Older backups are removed only once the new one is uploaded
            uploadedFile?.let {
                existingBackups.forEach {
                    driveService.deleteFile(
                        it!!
                    )
                }

                Result.success()
            } ?: Result.failure()
        }


    }
}
