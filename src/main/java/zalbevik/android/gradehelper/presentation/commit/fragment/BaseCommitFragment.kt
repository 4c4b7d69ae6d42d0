/*
 * Base fragment with helpers for subclasses: hiding the soft keyboard, initializing
 * ApplicationState from the host application, and showing a NumberPickerDialog on the activity's
 * fragment manager.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import picker.NumberPickerDialog
import state.ApplicationState

abstract class BaseCommitFragment : Fragment() {

    companion object {
    }

    protected open fun hideKeyboard() {
        val view = requireActivity().currentFocus
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            val imm =
                requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    protected fun initApplicationState() {
        activity?.application?.let { ApplicationState.initialize(it) }
    }

    protected fun showIntegerDialog(initialValue: Int?) {
        val numberPickerDialog = NumberPickerDialog.newInstance(initialValue)
        numberPickerDialog.show(
            requireActivity().supportFragmentManager,
            NumberPickerDialog::class.java.simpleName
        )
    }
}
