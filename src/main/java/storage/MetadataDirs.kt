package storage

import android.content.Context
import java.io.File

/** Folders of the app's own files (in filesDir). */
object MetadataDirs {
    /** Teachers' pictures; null when the folder cannot be made. */
    fun getTeachersDir(context: Context): File? {
        val dir = File(context.filesDir, "teachers")
        // A plain file of that name would block mkdirs.
        if (!dir.isDirectory) dir.delete()
        return if (dir.exists() || dir.mkdirs()) dir else null
    }
}
