package editor

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import zalbevik.android.gradehelper.CommitActivity

/** Opens the editor (CommitActivity) with the given extras: "entity_type", and optionally a term, date or id. */
fun openEntityEditor(fragment: Fragment, extras: Bundle) {
    fragment.startActivity(Intent(fragment.requireContext(), CommitActivity::class.java).putExtras(extras))
}
