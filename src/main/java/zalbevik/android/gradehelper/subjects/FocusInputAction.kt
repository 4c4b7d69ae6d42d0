/*
 * Dialog show callback that moves focus to the editTextInput field inside the view it was built
 * with, so typing can start at once.
 */
package zalbevik.android.gradehelper.subjects

import com.afollestad.materialdialogs.MaterialDialog
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import zalbevik.android.gradehelper.R

internal class FocusInputAction(private val view: View) : (MaterialDialog) -> Unit {
    override fun invoke(materialDialog: MaterialDialog) {
        val editText = view.findViewById<TextInputEditText>(R.id.editTextInput)
        editText.requestFocus()
    }
}
