/*
 * Keeps a Google Drive session and the ids of an app folder and a per-device folder under it, then
 * starts WorkManager jobs that back up or restore data through that folder. `signIn` must finish
 * before any `start*` call, because `isSignedIn` needs both the session and the device folder id.
 * Each `start*` call posts its request id, and `switchMap` then points `backupWorkInfo` or
 * `restoreWorkInfo` at that request's progress. The last backup time comes from the modified times
 * of the backup files in the device folder.
 */
package app.drive

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import zalbevik.android.gradehelper.backup.workers.DriveBackupWorker
import zalbevik.android.gradehelper.backup.workers.DriveLegacyRestoreWorker
import zalbevik.android.gradehelper.backup.workers.DriveRestoreWorker
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.workers.LegacyDatabaseImporterWorker
import device.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID

class DriveBackupViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A null value means signed out. `signIn` sets it and `signOut` clears it.
     */
    private var driveService: Drive? = null
    private var rootFolderId: String? = null
    /**
     * Passed to the backup and restore workers as "folder_id".
     */
    private var deviceFolderId: String? = null
    private val deviceName = DeviceInfo.getDeviceName()

    private val backupWorkId = MutableLiveData<UUID>()
    /**
     * Emits nothing until an id is posted. Each later id switches observers over to that request's
     * `WorkInfo`.
     */
    val backupWorkInfo = backupWorkId.switchMap { id: UUID ->
        WorkManager.getInstance(
            application
        ).getWorkInfoByIdLiveData(id)
    }
    private val restoreWorkId = MutableLiveData<UUID>()
    val restoreWorkInfo = restoreWorkId.switchMap { id: UUID ->
        WorkManager.getInstance(
            application
        ).getWorkInfoByIdLiveData(id)
    }

    /**
     * This runs during construction, while both fields are still null, so the value starts as
     * false.
     */
    private val mutableSignedIn = MutableLiveData(isSignedIn)
    val signedIn: LiveData<Boolean>
        get() = mutableSignedIn

    private val mutableStatusMessage = MutableLiveData<String?>()
    val statusMessage: LiveData<String?>
        get() = mutableStatusMessage

    private val mutableLastBackupTime = MutableLiveData<LocalDateTime?>()
    val lastBackupTime: LiveData<LocalDateTime?>
        get() = mutableLastBackupTime

    /**
     * Reads as false between `signIn` assigning the session and the device folder being resolved.
     */
    val isSignedIn: Boolean
        get() = (driveService != null && deviceFolderId !== null)

    fun postStatusMessage(message: String?) {
        mutableStatusMessage.postValue(message)
    }

    /**
     * Posts the newest local modified time among files named "backup-db.realm". Timestamps that
     * fail to parse are dropped, and null is posted if no such file exists or there is no session.
     */
    fun loadLastBackupTime() = viewModelScope.launch {
        val driveService = this@DriveBackupViewModel.driveService
        if (driveService == null) {
            mutableLastBackupTime.postValue(null)
            return@launch
        }
        mutableLastBackupTime.postValue(
            driveService.listFiles(deviceFolderId)
                ?.filter { it.name == "backup-db.realm" }
                ?.mapNotNull { parseTimestamp(it.modifiedTime) }
                ?.maxOrNull()
        )
    }

    fun signOut() {
        driveService = null
        rootFolderId = null
        deviceFolderId = null
        mutableSignedIn.postValue(isSignedIn)
    }

    /**
     * Returns false without enqueuing when signed out. Otherwise it returns true before the work
     * id has been posted.
     */
    fun startBackup(): Boolean {
        if (!isSignedIn) return false

        val data: Data = Data.Builder()
            .put("folder_id", deviceFolderId)
            .build()
        val backupWorkRequest = OneTimeWorkRequest.Builder(DriveBackupWorker::class.java)
            .setInputData(data)
            .build()
        // KEEP leaves an unfinished backup with the same unique name in place and drops this
        // request, so the id of whichever backup is unfinished under that name is posted.
        val operation = WorkManager.getInstance(getApplication<Application>())
            .enqueueUniqueWork(DriveBackupWorker::class.java.name, ExistingWorkPolicy.KEEP, backupWorkRequest)
        // `operation.result.get()` blocks until the enqueue is applied, so this runs on IO. The
        // lookup finds whichever backup under the unique name is still unfinished. It falls back
        // to this request's id when none is, for example after it has already finished.
        viewModelScope.launch(Dispatchers.IO) {
            operation.result.get()
            val current = WorkManager.getInstance(getApplication<Application>())
                .getWorkInfosForUniqueWork(DriveBackupWorker::class.java.name).get()
                .firstOrNull { !it.state.isFinished }
            backupWorkId.postValue(current?.id ?: backupWorkRequest.id)
        }
        return true
    }

    /**
     * Downloads the file and then imports it, and the import only runs if the download succeeds.
     * The same `fileName` is both the local download name and `LEGACY_DB_NAME`, which links the
     * two steps. Only the download's id is posted, so `restoreWorkInfo` follows that step, not the
     * import.
     */
    fun startLegacyRestore(fileId: String, fileName: String): Boolean {
        if (!isSignedIn) return false

        val restoreWorkData: Data = Data.Builder()
            .put("file_id", fileId)
            .put("local_filename", fileName)
            .build()
        val importWorkData: Data = Data.Builder()
            .put("LEGACY_DB_NAME", fileName)
            .build()

        val restoreWorkRequest = OneTimeWorkRequest.Builder(DriveLegacyRestoreWorker::class.java)
            .setInputData(restoreWorkData)
            .build()
        val importWorkRequest = OneTimeWorkRequest.Builder(LegacyDatabaseImporterWorker::class.java)
            .setInputData(importWorkData)
            .build()

        WorkManager.getInstance(getApplication<Application>())
            .beginWith(restoreWorkRequest)
            .then(importWorkRequest)
            .enqueue()

        restoreWorkId.postValue(restoreWorkRequest.id)
        return true
    }

    /**
     * This has no unique name, unlike backup, so each call enqueues a separate restore request.
     */
    fun startDriveRestore(): Boolean {
        if (!isSignedIn) return false

        val restoreWorkData: Data = Data.Builder()
            .put("folder_id", deviceFolderId)
            .build()

        val restoreWorkRequest = OneTimeWorkRequest.Builder(DriveRestoreWorker::class.java)
            .setInputData(restoreWorkData)
            .build()

        WorkManager.getInstance(getApplication<Application>())
            .enqueue(restoreWorkRequest)

        restoreWorkId.postValue(restoreWorkRequest.id)
        return true
    }

    /**
     * The result is a `Deferred` the caller must await. It holds null when there is no session,
     * otherwise only the files whose names end in ".db".
     */
    suspend fun listBackupFiles() = viewModelScope.async {
        driveService?.listFiles()
            ?.filter { it.name.endsWith(".db") }
    }

    /**
     * Returns a `Job` at once. The device folder is created inside the root folder, so the root id
     * must be resolved first. `start*` calls made before this finishes return false.
     */
    fun signIn(googleDriveServiceSession: Drive) = viewModelScope.launch {
        driveService = googleDriveServiceSession
        rootFolderId = googleDriveServiceSession.getOrCreateFolder("School Planner")
        deviceFolderId = googleDriveServiceSession.getOrCreateFolder(deviceName, rootFolderId)
        mutableSignedIn.postValue(isSignedIn)
        (getApplication<Application>() as MyApplication)
            .initWorkManager(googleDriveServiceSession)
    }

    companion object {
        /**
         * Any failure converting the RFC 3339 text yields null, which the caller's `mapNotNull`
         * skips.
         */
        private fun parseTimestamp(timestamp: DateTime): LocalDateTime? {
            return try {
                Instant.parse(timestamp.toStringRfc3339())
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
            } catch (e: Exception) {
                null
            }
        }
    }
}
