/*
 * Turns a weekday picked from the weeks array into an upcoming date and stores that date in the
 * view model.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import V2.c_2
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

class WeekdaySelectListener(
    private val weeks: Array<DayOfWeek>,
    private val fragment: LessonGeneralCommitFragment
) : (c_2, Int, CharSequence) -> Unit
{
    override fun invoke(source: c_2, index: Int, text: CharSequence) {
        if (index in 0 until weeks.size) {
            // TemporalAdjusters.next always moves strictly forward, so picking the current weekday
            // gives a date seven days ahead; for example, Monday picked on a Monday yields the
            // following Monday.
            LessonGeneralCommitFragment.getViewModelOf(fragment).setWeekdayDate(
                LocalDate.now().with(TemporalAdjusters.next(weeks[index]))
            )
        }
    }
}
