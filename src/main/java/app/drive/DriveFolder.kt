/*
 * Holds the MIME type that marks a Drive item as a folder.
 */
package app.drive

object DriveFolder {
    val folderMimeType: String = "application/vnd.google-apps.folder"
}
