package zalbevik.android.gradehelper.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDateTime
import java.util.UUID

/**
 * Written here: the worker is in no first-commit file, and nothing shows the old database's tables.
 * It takes over an old planner database ("zalbevik." + LEGACY_DB_NAME in the databases folder, see
 * planner.PlannerRepository) as a planner named PLANNER_NAME (the file name without ".db" when not given),
 * and deletes the old file when DELETE_LEGACY_DB is set. The old file's content is not read.
 */
class LegacyDatabaseImporterWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val dbName = inputData.getString("LEGACY_DB_NAME") ?: return Result.failure()
        val legacyFile = applicationContext.getDatabasePath("zalbevik.$dbName")
        if (!legacyFile.exists()) return Result.failure()

        val plannerName = inputData.getString("PLANNER_NAME") ?: dbName.substringBeforeLast(".db")
        val store = (applicationContext as MyApplication).plannerRepository
        if (store.getAllPlanners().none { it.name == plannerName }) {
            val planner = Planner(UUID.randomUUID().toString(), plannerName, LocalDateTime.now())
            if (!store.savePlanner(planner)) return Result.failure()
        }

        if (inputData.getBoolean("DELETE_LEGACY_DB", false)) legacyFile.delete()
        return Result.success()
    }
}
