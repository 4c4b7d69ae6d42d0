/*
 * Closes the dialog and reports the picked position to callback as a one-based number, so index 2
 * arrives as 3.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import V2.c_2

class IndexedChoiceListener(
    private val count: Int,
    private val dialog: c_2,
    private val callback: (Int) -> Unit
) : (c_2, Int, CharSequence) -> Unit
{
    override fun invoke(source: c_2, index: Int, text: CharSequence) {
        // Out-of-range indexes do nothing, and the dialog stays open.
        if (index in 0 until count) {
            dialog.dismiss()
            callback(index + 1)
        }
    }
}
