/*
 * Passes an in-range dialog index to the view model's setOption and drops any index outside 0
 * until count; unlike the other dialog handlers here, it does not dismiss anything.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import V2.c_2

class OptionSelectListener(
    private val count: Int,
    private val fragment: LessonGeneralCommitFragment
) : (c_2, Int, CharSequence) -> Unit
{
    override fun invoke(source: c_2, index: Int, text: CharSequence) {
        if (index in 0 until count) {
            LessonGeneralCommitFragment.getViewModelOf(fragment).setOption(index)
        }
    }
}
