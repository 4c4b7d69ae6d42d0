/*
 * Turns picked epoch milliseconds into a local date through a UTC calendar and stores that date in
 * the fragment's view model.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import view.extensions.DateUtils

class DatePickedListener(private val fragment: LessonGeneralCommitFragment) : (Long?) -> Unit {
    override fun invoke(millis: Long?) {
        val date = DateUtils.utcCalendar()
        // The picked value must be non-null, because !! throws on null.
        date.timeInMillis = millis!!
        LessonGeneralCommitFragment.getViewModelOf(fragment).setDate(DateUtils.toLocalDate(date))
    }
}
