package worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.google.api.services.drive.Drive

/**
 * Builds the Drive workers (backup, restore, legacy restore), whose constructors take the signed-in
 * [driveService] after the usual context and parameters. For any other worker it returns null, so
 * that MyApplication's DelegatingWorkerFactory falls back to the next factory or the default one.
 */
class DriveWorkerFactory(private val driveService: Drive) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val constructor = try {
            Class.forName(workerClassName).asSubclass(ListenableWorker::class.java)
                .getConstructor(Context::class.java, WorkerParameters::class.java, Drive::class.java)
        } catch (e: ReflectiveOperationException) {
            return null
        } catch (e: ClassCastException) {
            return null
        }
        return constructor.newInstance(appContext, workerParameters, driveService)
    }
}
