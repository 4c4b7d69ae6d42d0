package zalbevik.android.gradehelper.metadata

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.EventField
import java.io.File

/**
 * Event attachments (pictures and PDFs) live in filesDir/attachments; an attachment's value is
 * its file name there. Files are shared with viewers through the app's FileProvider.
 *
 * An instance keeps the attachment list of the event being edited and saves picked or captured
 * files into the folder.
 */
class ImageFileStore(private val context: Context) {

    private val fields = MutableStateFlow<List<EventField>>(emptyList())

    fun publishFields(list: List<EventField>) {
        fields.value = list
    }

    /** The published pictures and PDFs whose files are on this device. */
    fun observeFields(): Flow<List<EventField>> = fields.map { list ->
        list.filter {
            (it.type == EventField.Type.IMAGE || it.type == EventField.Type.PDF) &&
                File(getDirectory(context), it.value).isFile
        }
    }

    /** Deletes the file of a picture or PDF attachment. */
    fun removeLocal(field: EventField) {
        if (field.type == EventField.Type.IMAGE || field.type == EventField.Type.PDF) {
            File(getDirectory(context), field.value).delete()
        }
    }

    /** Copies a picked picture into the folder; the new file's name, or null when it failed. */
    suspend fun saveImage(uri: Uri): String? = copy(uri, "IMG_${System.currentTimeMillis()}.jpg")

    /** Copies a picked PDF into the folder; the new file's name, or null when it failed. */
    suspend fun savePdf(uri: Uri): String? = copy(uri, "PDF_${System.currentTimeMillis()}.pdf")

    /**
     * The name of the file the camera wrote, or null when the capture was cancelled (its empty
     * file is then deleted).
     */
    suspend fun savePhoto(result: Boolean, file: File?): String? = withContext(Dispatchers.IO) {
        when {
            file == null -> null
            result && file.length() > 0 -> file.name
            else -> {
                file.delete()
                null
            }
        }
    }

    private suspend fun copy(uri: Uri, name: String): String? = withContext(Dispatchers.IO) {
        val dir = getAttachmentsDir(context) ?: return@withContext null
        val target = File(dir, name)
        try {
            val input = context.contentResolver.openInputStream(uri) ?: return@withContext null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            name
        } catch (e: Exception) {
            target.delete()
            null
        }
    }

    companion object {

        private const val AUTHORITY = "zalbevik.android.gradehelper.provider"

        /** The attachments folder, made when missing; null when it cannot be made. */
        fun getAttachmentsDir(context: Context): File? {
            val dir = File(context.filesDir, "attachments")
            if (!dir.isDirectory) dir.delete()
            return if (dir.exists() || dir.mkdirs()) dir else null
        }

        fun getDirectory(context: Context): File =
            getAttachmentsDir(context) ?: File(context.filesDir, "attachments")

        fun directory(context: Context): File = getDirectory(context)

        /** A new empty picture file for the camera to write into. */
        fun createFile(context: Context): File? {
            val dir = getAttachmentsDir(context) ?: return null
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            return if (file.createNewFile()) file else null
        }

        fun openImage(context: Context, field: EventField) = view(context, field, "image/*")

        fun openPdf(context: Context, field: EventField) = view(context, field, "application/pdf")

        fun open(context: Context, field: EventField) {
            when (field.type) {
                EventField.Type.IMAGE -> openImage(context, field)
                EventField.Type.PDF -> openPdf(context, field)
                EventField.Type.URL -> start(context, Intent(Intent.ACTION_VIEW, Uri.parse(field.value)))
            }
        }

        private fun view(context: Context, field: EventField, mimeType: String) {
            val file = File(getDirectory(context), field.value)
            val uri = FileProvider.getUriForFile(context, AUTHORITY, file)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            start(context, intent)
        }

        private fun start(context: Context, intent: Intent) {
            try {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
