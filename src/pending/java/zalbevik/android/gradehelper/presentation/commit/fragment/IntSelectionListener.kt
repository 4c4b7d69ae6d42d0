/*
 * Receives an int, stores it as the view model's second choice, and then hides the error view in
 * the fragment's binding, so an earlier error is no longer shown.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.view.View

class IntSelectionListener(
    private val fragment: LessonGeneralCommitFragment
) : (Int) -> Unit
{
    override fun invoke(value: Int) {
        LessonGeneralCommitFragment.getViewModelOf(fragment).setSecondChoice(value)
        LessonGeneralCommitFragment.getBindingOf(fragment).errorView.visibility = View.GONE
    }
}
