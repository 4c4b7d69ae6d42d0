/*
 * Receives a Long, stores it as the view model's second choice id, and then hides the error view
 * in the fragment's binding, so an earlier error is no longer shown.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.view.View

class LongSelectionListener(
    private val fragment: LessonGeneralCommitFragment
) : (Long) -> Unit
{
    override fun invoke(value: Long) {
        LessonGeneralCommitFragment.getViewModelOf(fragment).setSecondChoiceId(value)
        LessonGeneralCommitFragment.getBindingOf(fragment).errorView.visibility = View.GONE
    }
}
