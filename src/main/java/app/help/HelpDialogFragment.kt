package app.help

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import zalbevik.android.gradehelper.R

/** Explains the attachments sheet: what can be attached and how an attachment is removed. */
class HelpDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.help)
            .setMessage(R.string.attachments_help_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
