package editor

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Opens the editor of an entity: CommitActivity with the caller's extras (entity_type picks the
 * editor, entity_id the entity). CommitActivity is named by class name, as it is not in the build yet.
 */
object EditNavigator {

    fun open(fragment: Fragment, extras: Bundle) {
        val context = fragment.requireContext()
        fragment.startActivity(
            Intent().setClassName(context, "zalbevik.android.gradehelper.CommitActivity").putExtras(extras)
        )
    }
}
