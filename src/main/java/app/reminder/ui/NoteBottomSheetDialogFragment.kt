/*
 * A bottom-sheet text editor for a reminder note. onCreateView fills the input with any note
 * passed in the arguments and wires the floating button to submitNote, which posts the current
 * text to the activity's fragment manager and dismisses the sheet.
 */
package app.reminder.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.databinding.EditorDialogBinding
import app.dialog.SheetDialog
import view.extensions.setPaddingBottom
import zalbevik.android.gradehelper.CommitActivity

class NoteBottomSheetDialogFragment :
    SheetDialog(expandOnShow = true) {

    private fun submitNote() {
        val note = binding.inputText.text.toString()
        activity
            ?.supportFragmentManager
            ?.setFragmentResult(
                "NoteBottomSheetDialogFragment:ACTION_NOTE_SUBMITTED",
                bundleOf(
                    "NoteBottomSheetDialogFragment:RESULT_KEY_NOTE" to note,
                )
            )
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EditorDialogBinding.inflate(inflater, container, false)
        // Pre-fills only when the argument is present; otherwise the input keeps its layout
        // default.
        arguments?.getString("NoteBottomSheetDialogFragment:ARGUMENT_NOTE")?.let {
            binding.inputText.setText(it)
        }
        binding.fab.apply {
            background = CommitActivity.createBackgroundDrawable(binding.root.context)
            setOnClickListener { submitNote() }
        }
        // The padding is captured once, so each time insets are dispatched the padding is set from
        // this base instead of adding up. For example, a base of 16px with a 48px bar gives 64px
        // on every dispatch, not 64 and then 112.
        val initialPaddingBottom = binding.contentLayout.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout) { view, windowInsets ->
            val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPaddingBottom(initialPaddingBottom + systemBarsInsets.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            windowInsets
        }
        return binding.root
    }

    companion object

    private var _binding: EditorDialogBinding? = null
    private val binding get() = _binding!!
}
