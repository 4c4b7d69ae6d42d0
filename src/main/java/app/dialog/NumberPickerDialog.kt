/*
 * Builds a dialog around a NumberPicker and reports the chosen number through an optional
 * callback. A null minimum defaults to 0 and a null maximum to 100. The positive button reads the
 * picker's value when it is pressed and passes it on; cancelling calls nothing.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import zalbevik.android.gradehelper.R

object NumberPickerDialog {

    @JvmStatic
    fun create(context: Context, title: String, defaultValue: Int?, min: Int?, max: Int?, callback: ((value: Int) -> Unit)?): MaterialDialog {
        return MaterialDialog(context).apply {
            cornerRadius(res = R.dimen.dialog_corner_radius)
            title(text = title)
            negativeButton(R.string.cancel)
            positiveButton(R.string.insert) { dialog ->
                val picker = dialog.findViewById<View>(R.id.number_picker) as? NumberPicker
                picker?.let {
                    callback?.invoke(picker.value)
                }
            }

            customView(R.layout.material_dialog_number_picker)
                    .apply {
                        val numberPicker = getCustomView().findViewById<NumberPicker>(R.id.number_picker)
                        numberPicker.minValue = min ?: 0
                        // For example, with both bounds null and defaultValue 150, the picker
                        // opens on 100.
                        numberPicker.maxValue = max ?: 100
                        // The value is clamped to the current bounds, so it is set after them
                        defaultValue?.let {
                            numberPicker.value = it
                        }
                        numberPicker.wrapSelectorWheel = true
                    }
        }
    }

}
