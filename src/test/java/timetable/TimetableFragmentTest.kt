/*
 * Seeds the timetable data and hosts a bare TimetableFragment in a themed plain AppCompatActivity
 * rather than MainActivity. It then checks that a tap on the week grid at today's 08:18 opens the
 * sheet of the seeded Maths lesson.
 */
package timetable

import zalbevik.android.gradehelper.idle
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp

/** The timetable tab shows the chosen planner's timetable by week; a lesson in the grid opens its sheet. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimetableFragmentTest {
    @Test
    fun weekGridShowsTheSelectedTimetablesLesson() {
        TimetableScreens.seed(startApp())
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup() runs onCreate, so views inflated afterwards resolve the
        // app's theme attributes.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // commitNow attaches the fragment synchronously, and idle() then lets its loads finish
        // before the tap.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, TimetableFragment()).commitNow()
        idle()

        assertEquals("Maths", TimetableScreens.tapTodayAtEight(activity))
    }
}
