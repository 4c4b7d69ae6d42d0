package planner

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import zalbevik.android.gradehelper.R

/**
 * Asks for a link. The entered text is sent as a fragment result on the fragment manager it is
 * shown on, under the request key and bundle key MetadataBottomSheetDialogFragment listens for.
 */
class URLBottomSheetDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            id = R.id.urlInput
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            hint = "https://"
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.attachments_add_link)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val url = input.text.toString().trim()
                if (url.isNotEmpty()) {
                    parentFragmentManager.setFragmentResult(
                        ACTION_URL_SUBMITTED, bundleOf(RESULT_KEY_URL to url)
                    )
                }
            }
            .setNegativeButton(R.string.label_cancel, null)
            .create()
    }

    companion object {
        const val ACTION_URL_SUBMITTED = "URLBottomSheetDialogFragment:ACTION_URL_SUBMITTED"
        const val RESULT_KEY_URL = "URLBottomSheetDialogFragment:RESULT_KEY_URL"
    }
}
