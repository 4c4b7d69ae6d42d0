/*
 * Builds a dialog where the user edits two integer limits, maximum absences and maximum delays,
 * stored in app preferences under "maxAbs" and "maxDelays". The fields are filled from the stored
 * values, or 14 when unset, before the dialog is returned. The save button parses both fields,
 * writes them, closes the dialog and then runs the optional callback. The cancel button only
 * closes it.
 */
package app.dialog

import android.content.Context
import android.widget.Toast
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.textfield.TextInputEditText
import preferences.AppPreferences
import zalbevik.android.gradehelper.R

object AbsenceDelayDialog {
    fun createDialog(context: Context, behavior: DialogBehavior, function: (() -> Unit)?): MaterialDialog {
        val dialog = MaterialDialog(context, behavior)
        dialog.cornerRadius(
            null,
            R.dimen.dialog_corner_radius
        )
        dialog.customView(R.layout.dialog_absence_limits, null, true, false, false, false)
        // Buttons no longer close the dialog by themselves, so a failed parse below can keep it
        // open; each handler calls dismiss itself.
        dialog.noAutoDismiss()
        dialog.title(R.string.attendance_limits_title)
        dialog.negativeButton(R.string.attendance_limits_cancel, null
        ) { dialog_: MaterialDialog -> dialog_.dismiss() }
        dialog.positiveButton(R.string.attendance_limits_save, null
        ) { dialog_: MaterialDialog ->
            val maxAbs = dialog_.findViewById<TextInputEditText>(R.id.max_absences_input)
            val maxDelays = dialog_.findViewById<TextInputEditText>(R.id.max_delays_input)
            val maxAbsI: Int
            val maxDelaysI: Int
            try {
                // Empty text, non-digits, or a value beyond Int range such as "3000000000" throws
                // here, shows the error toast and leaves the dialog open with nothing saved; a
                // negative value like "-3" parses and is stored.
                maxAbsI = maxAbs.text.toString().toInt()
                maxDelaysI = maxDelays.text.toString().toInt()
            } catch (exception: Exception) {
                Toast.makeText(
                    context, R.string.error,
                    Toast.LENGTH_SHORT
                ).show()
                return@positiveButton
            }
            val editor = AppPreferences.getPreferences(context).edit()
            editor.putInt("maxAbs", maxAbsI)
            editor.putInt("maxDelays", maxDelaysI)
            editor.apply()
            dialog_.dismiss()
            // Runs only after a successful save, so the caller can react to the new limits.
            function?.invoke()
        }
        val dialogView = dialog.getCustomView()
        val pref = AppPreferences.getPreferences(context)
        val maxAbs = pref.getInt("maxAbs", 14)
        val maxDelay = pref.getInt("maxDelays", 14)
        val maxAbsencesInput = dialogView.findViewById<TextInputEditText>(R.id.max_absences_input)
        maxAbsencesInput.setText(String.format("%d", maxAbs))
        val maxDelaysInput = dialogView.findViewById<TextInputEditText>(R.id.max_delays_input)
        maxDelaysInput.setText(String.format("%d", maxDelay))
        return dialog
    }
}
