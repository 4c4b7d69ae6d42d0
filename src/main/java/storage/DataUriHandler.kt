package storage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** Handles a document Uri returned to MainActivity (request 1002): keeps the app's read access to it. */
object DataUriHandler {
    fun handle(context: Context, uri: Uri?) {
        if (uri == null) return
        try {
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            // The provider offers no persistable grant; the one-off grant of the result still holds.
            Log.w("DataUriHandler", "No persistable permission for $uri", e)
        }
    }
}
