/*
 * Seeds timetable data, opens TimetableActivity, and checks that the action bar shows the month
 * name of this week's Monday and that tapping today at eight finds the Maths lesson.
 */
package zalbevik.android.gradehelper.presentation.timetable

import zalbevik.android.gradehelper.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import timetable.TimetableScreens
import zalbevik.android.gradehelper.startApp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The weekly timetable screen shows the selected timetable's week under the month's name. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimetableActivityTest {
    @Test
    fun showsTheWeekOfTheSelectedTimetable() {
        TimetableScreens.seed(startApp())
        val activity = Robolectric.buildActivity(TimetableActivity::class.java).setup().get()
        idle()

        // with(MONDAY) moves to Monday of the current week, never forward; on a Sunday it goes
        // back six days.
        val monday = LocalDate.now().with(java.time.DayOfWeek.MONDAY)
        // The full month name of that Monday is compared ignoring case, so a week that starts in
        // the previous month shows that month.
        assertEquals(DateTimeFormatter.ofPattern("MMMM").format(monday).lowercase(), activity.supportActionBar!!.title.toString().lowercase())
        assertEquals("Maths", TimetableScreens.tapTodayAtEight(activity))
    }
}
