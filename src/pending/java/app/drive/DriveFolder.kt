package app.drive

import hb.a_2

object DriveFolder {
    /**
     * This is the MIME type Drive uses for folders, created once on first access.
     */
    val folderMimeType: a_2 = a_2.b("application/vnd.google-apps.folder", gb.a_2.c)
}
