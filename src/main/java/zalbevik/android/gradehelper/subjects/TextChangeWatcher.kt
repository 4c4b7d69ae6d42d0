/*
 * Text watcher that ignores the before and during change events and runs its Runnable after each
 * edit, letting several fields share one recompute action.
 */
package zalbevik.android.gradehelper.subjects

import android.text.Editable
import android.text.TextWatcher

internal class TextChangeWatcher(private val runnable: Runnable) : TextWatcher {
    override fun beforeTextChanged(
        charSequence: CharSequence,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }

    override fun afterTextChanged(editable: Editable) {
        runnable.run()
    }
}
