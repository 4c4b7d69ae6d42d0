package share

import android.content.Context
import android.content.Intent
import text.Describable
import zalbevik.android.gradehelper.realm.RealmEvent

/** Shares events as plain text, each event described on its own paragraph, through the system chooser. */
object ShareHelper {

    fun share(events: List<RealmEvent>, context: Context) {
        val text = events.joinToString("\n\n") { (it as Describable).describe(context) }
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
