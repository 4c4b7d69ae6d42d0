/*
 * Handles a pick in a dialog of count items by closing the dialog and storing the picked index as
 * the view model's list choice.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import V2.c_2

class ChoiceDismissListener(
    private val count: Int,
    private val dialog: c_2,
    private val fragment: LessonGeneralCommitFragment
) : (c_2, Int, CharSequence) -> Unit
{
    override fun invoke(source: c_2, index: Int, text: CharSequence) {
        // Indexes outside 0 until count are ignored, and the dialog stays open.
        if (index in 0 until count) {
            dialog.dismiss()
            LessonGeneralCommitFragment.getViewModelOf(fragment).setListChoice(index)
        }
    }
}
