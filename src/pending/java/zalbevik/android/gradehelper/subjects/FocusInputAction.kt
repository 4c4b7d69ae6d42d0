package zalbevik.android.gradehelper.subjects

import V2.c_2
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import zalbevik.android.gradehelper.R

internal class FocusInputAction(private val view: View) : (c_2) -> Unit {
    /**
     * Looks up editTextInput on each call and focuses it; the view passed in must contain that
     * field.
     */
    override fun invoke(materialDialog: c_2) {
        val editText = view.findViewById<TextInputEditText>(R.id.editTextInput)
        editText.requestFocus()
    }
}
