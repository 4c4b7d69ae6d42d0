package picker

import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * The number picker the editors open through BaseCommitFragment.showIntegerDialog (missing from the first
 * commit; written from that call): a picker from 0 to 100 that starts at the given value (0 when null).
 * The chosen value is sent as the fragment result "number_picker_key" ("value") on the manager it is shown on.
 */
class NumberPickerDialog : DialogFragment() {
    companion object {
        fun newInstance(initialValue: Int?) = NumberPickerDialog().apply {
            arguments = bundleOf("value" to (initialValue ?: 0))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = NumberPicker(requireContext()).apply {
            minValue = 0
            maxValue = 100
            value = requireArguments().getInt("value").coerceIn(0, 100)
        }
        return AlertDialog.Builder(requireContext())
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                parentFragmentManager.setFragmentResult("number_picker_key", bundleOf("value" to picker.value))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
