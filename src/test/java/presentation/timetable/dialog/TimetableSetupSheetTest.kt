/*
 * Runs TimetableSetupSheet twice in one themed AppCompatActivity while planner p1 is selected. On
 * each page the test picks an option by view id and presses next. Both runs must end with the
 * sheet closed. The planner's timetables are then compared, as a set, by scheduling, week count
 * and time format.
 */
package presentation.timetable.dialog

import zalbevik.android.gradehelper.idle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.startApp

/** The setup wizard creates a weekly timetable by hours and a two-week one by periods in the selected planner. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimetableSetupSheetTest {

    @Test
    fun wizardCreatesWeeklyAndTwoWeekTimetables() {
        val app = startApp()
        runBlocking {
            app.plannerRepository.insertPlanner(Planner("p1", "School", null))
            app.plannerRepository.setSelectedPlannerId("p1")
        }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup()
        val host = controller.get()

        // Two pages: the schedule choice then next, the format choice then next; afterwards the
        // sheet must no longer be added, so the wizard closed itself.
        fun runWizard(schedule: Int, format: Int) {
            val sheet = TimetableSetupSheet()
            sheet.show(host.supportFragmentManager, "setup")
            idle()
            // Views are looked up in the dialog window's decor view, where the sheet's content
            // lives.
            val root = sheet.requireDialog().window!!.decorView
            root.findViewById<View>(schedule).performClick()
            root.findViewById<View>(R.id.next_button).performClick()
            idle()
            root.findViewById<View>(format).performClick()
            root.findViewById<View>(R.id.next_button).performClick()
            idle()
            assertEquals(false, sheet.isAdded)
        }

        runWizard(R.id.rb_setup_scheduling_weekly, R.id.format_hour)
        // The biweekly choice must be stored as WEEKLY with two weeks, as the expected set shows.
        runWizard(R.id.rb_setup_scheduling_biweekly, R.id.format_period)

        // Compared as a set, so the order in which the repository returns the timetables does not
        // matter.
        val made = runBlocking { app.timetableRepository.getTimetablesByPlanner("p1") }
            .map { listOf(it.scheduling, it.numberOfWeeks, it.timeFormat) }.toSet()
        assertEquals(setOf(
            listOf(Timetable.TimetableType.WEEKLY, 1, Timetable.Granularity.HOUR),
            listOf(Timetable.TimetableType.WEEKLY, 2, Timetable.Granularity.PERIOD),
        ), made)
    }
}
