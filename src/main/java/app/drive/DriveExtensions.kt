package app.drive

import android.util.Log
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveRequest
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * This file contains extensions that wrap blocking Google Drive SDK calls in coroutines.
 */

/**
 * Fetch files from Google Drive that are not in the trash, optionally filtered by parent folder and mime type
 */
suspend fun Drive.listFiles(
    parentId: String? = null,
    mimeType: String? = null
): List<File> {
    val conditions = buildString {
        if (parentId != null) {
            append("'$parentId' in parents")
        }

        if (mimeType != null) {
            // The separator is added only when a parent condition is already present, e.g. "'abc'
            // in parents and mimeType = 'x'".
            if (isNotEmpty()) append(" and ")
            append("mimeType = '$mimeType'")
        }

        if (isNotEmpty()) append(" and ")
        append("trashed = false")
    }

    // Any failure is logged and returned as an empty list, the same result as finding no files.
    return try {
        files().list()
            .setSpaces("drive")
            .setFields("nextPageToken, files(id,name,modifiedTime)")
            .setPageSize(1000)
            .setQ(conditions)
            .executeRequest()
            .files
    } catch (e: Exception) {
        Log.e("DriveExtensions", "Error occurred when querying files from Drive", e)
        emptyList()
    }
}

/**
 * Fetch files from user's AppData folder
 */
suspend fun Drive.listAppDataFiles(): List<File> {
    return try {
        files().list()
            .setSpaces("appDataFolder")
            .setFields("files(id,name,modifiedTime)")
            .executeRequest()
            .files
    } catch (e: Exception) {
        Log.e("DriveExtensions", "Error occurred when querying files from user's AppData folder", e)
        emptyList()
    }
}

/**
 * Fetch or create folder if it doesn't exist, based on parent folder and name
 */
suspend fun Drive.getOrCreateFolder(
    name: String,
    parentId: String? = null
): String? {
    // Reuse the existing folder with the lowest id, if any
    listFiles(parentId, "application/vnd.google-apps.folder")
        .filter { it.name == name }
        .map { it.id }
        .minOrNull()
        ?.let { return it }

    val folder = File().apply {
        setName(name)
        // With no parent given, the folder is created under the Drive root.
        parents = listOf(parentId ?: "root")
        mimeType = DriveFolder.folderMimeType
    }

    return try {
        files().create(folder).executeRequest().id
    } catch (e: Exception) {
        Log.e("DriveExtensions", "Error occurred when fetching or creating a Drive folder", e)
        null
    }
}

/**
 * Create file in Drive given a local file as input
 */
suspend fun Drive.createFile(jsonFile: java.io.File, fileName: String, folderId: String): String? {
    val metadata = File().apply {
        parents = listOf(folderId)
        name = fileName
    }

    val fileContent = FileContent("application/octet-stream", jsonFile)

    return try {
        files().create(metadata, fileContent).executeRequest().id
    } catch (e: Exception) {
        Log.e("DriveExtensions", "Error occurred when creating a Drive file", e)
        null
    }
}

/**
 * Delete file from Drive
 */
suspend fun Drive.deleteFile(fileId: String) {
    try {
        files().delete(fileId).executeRequest()
    } catch (e: Exception) {
        // Failures are only logged, so callers cannot tell whether the delete happened.
        Log.e("DriveExtensions", "Error occurred when deleting files", e)
    }
}

/**
 * Download specified file from drive
 */
suspend fun Drive.downloadFile(
    fileId: String,
    destinationFile: java.io.File
) {
    // Passing false truncates any existing destination file; use closes the stream even if the
    // download throws, which propagates to the caller.
    FileOutputStream(destinationFile, false).use { outputStream ->
        files().get(fileId).handleRequest(outputStream)
    }
}

suspend fun Drive.Files.Get.handleRequest(
    fileContent: OutputStream
) = withContext(Dispatchers.IO) {
    // The stream belongs to the caller, who closes it.
    executeMediaAndDownloadTo(fileContent)
}

/**
 * Moves the blocking execute() onto the IO dispatcher, so these extensions can be called from the
 * main thread.
 */
suspend fun <T> DriveRequest<T>.executeRequest(): T = withContext(Dispatchers.IO) {
    execute()
}
