package zalbevik.android.gradehelper.metadata

import android.content.Context
import zalbevik.android.gradehelper.realm.EventField
import java.io.File

/** The attachment files kept on this device (ImageFileStore's folder). */
object MetadataUtils {
    /** Files in the attachments folder whose names end with one of [extensions], newest first. */
    fun findFiles(context: Context, extensions: List<String>): List<File> =
        ImageFileStore.getDirectory(context).listFiles().orEmpty()
            .filter { file -> file.isFile && extensions.any { file.name.endsWith(it, ignoreCase = true) } }
            .sortedByDescending { it.lastModified() }

    /** Opens a picture of the attachments folder in a viewer. */
    fun openFile(context: Context, file: File) =
        ImageFileStore.openImage(context, EventField(EventField.Type.IMAGE, file.name))
}
