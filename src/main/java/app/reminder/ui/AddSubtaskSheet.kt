/*
 * Shows a bottom sheet with one text field for a subtask's title and an icon that shows whether it
 * is done, backed by a view model shared with the activity. Callers set state through resetForm or
 * loadSubtask, and onCreateView reads that state to fill the field and pick the icon. Confirming a
 * non-blank title from the keyboard publishes the id and title as a fragment result on the
 * activity's fragment manager and dismisses the sheet. The binding exists only between
 * onCreateView and onDestroyView; the keyboard is shown on resume and hidden on dismiss.
 */
package app.reminder.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.dialog.SheetDialog
import zalbevik.android.gradehelper.R
import app.databinding.InputRowBinding
import view.extensions.ImageTint
import app.livedata.ThemeUtils

class AddSubtaskSheet: SheetDialog() {
    private var binding: InputRowBinding? = null
    /**
     * Throws if called before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private fun getBinding(): InputRowBinding = binding!!

    companion object

    private val viewModel by activityViewModels<AddSubtaskViewModel>()

    private fun getUndoneTint() = ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.iconTintUndoneSubtask)
    private fun getDoneTint() = ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.iconTintDoneSubtask)

    private fun getTitleText() = binding?.etTitle?.text?.toString()

    /**
     * Only IME_NULL and IME_ACTION_DONE can submit, and they return false so the field's default
     * handling still runs. Any other action returns true and is consumed. A blank or
     * whitespace-only title leaves the sheet open.
     */
    private fun onEditorActionSubmit(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            // Send the subtask only if the title is not blank
            getTitleText()?.let {
                if (!it.isBlank()) {
                    sendResultAndDismiss()
                }
            }
            return false
        }
        return true
    }

    private fun focusTitleField() {
        getBinding().etTitle.requestFocus()
        // Puts the cursor after the last character, so typing continues an existing title.
        getBinding().etTitle.setSelection(getBinding().etTitle.length())
        showKeyboard(getBinding().etTitle)
    }
    private fun showKeyboard(target: EditText) {
        val imm: InputMethodManager? =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        target.requestFocus()
        imm?.showSoftInput(target, 0)
    }

    private fun sendResultAndDismiss() {
        // After resetForm the id is null for a new subtask, so listeners on this key must accept a
        // null id.
        activity?.supportFragmentManager?.setFragmentResult("AddSubtaskBottomSheetFragment_result", bundleOf(
            "id" to viewModel.id,
            "title" to getTitleText()
        ))
        dismiss()
    }

    fun resetForm() {
        // The writes wait until the fragment is at least CREATED, so this can be called right
        // after the sheet is constructed.
        lifecycleScope.launchWhenCreated {
            viewModel.setId(null)
            viewModel.setTitle(null)
            viewModel.setDone(false)
        }
    }

    fun loadSubtask(id: String, title: String?, done: Boolean) {
        lifecycleScope.launchWhenCreated {
            viewModel.setId(id)
            viewModel.setTitle(title)
            viewModel.setDone(done)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InputRowBinding.inflate(inflater, container, false)
        val view = getBinding().root

        val icon = getBinding().imageView
        // The done state is read only here; later view model changes do not update the icon.
        if (viewModel.isDone) {
            icon.setImageResource(R.drawable.ic_check_circle_black_24dp)
            ImageTint.tint(icon, getDoneTint())
        }
        else {
            icon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            ImageTint.tint(icon, getUndoneTint())
        }

        // Set default values when creating a new view
        getBinding().etTitle.setText(viewModel.title ?: "")
        getBinding().etTitle.setOnEditorActionListener { v, actionId, event ->
            onEditorActionSubmit(v, actionId, event)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // A short delay lets the dialog window appear before focus and the keyboard are requested;
        // a sheet closed within it has no view left to focus.
        getBinding().etTitle.postDelayed({ if (binding != null) focusTitleField() }, 100)
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The binding may already be gone, so the token is read through null checks and the
        // keyboard is left alone when there is no window.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val windowToken = binding?.etTitle?.windowToken
        if (windowToken != null) {
            imm?.hideSoftInputFromWindow(windowToken, 0)
        }
    }
}
