package timetable

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import preferences.AppPreferences
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.dialog.LessonBottomSheetDialogFragment
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.view.TimetableLayout
import java.time.LocalDate

/** The timetable tab shows the chosen planner's timetable by week; a lesson in the grid opens its sheet. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimetableFragmentTest {
    private fun idle() = repeat(6) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    private fun find(v: View): TimetableLayout? = when (v) {
        is TimetableLayout -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }

    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun weekGridShowsTheSelectedTimetablesLesson() {
        val app = startApp()
        val today = LocalDate.now()
        val planner = Planner("p1", "School", null)
        val timetable = Timetable("t1", planner, "Main", 0, Timetable.Granularity.HOUR, 8, null,
            Timetable.TimetableType.WEEKLY, null, null, 1, today, 0, mutableMapOf(), 0, today, mutableListOf())
        runBlocking {
            app.store.insertPlanner(planner)
            app.store.setSelectedPlannerId("p1")
            app.backup.insertTimetable(timetable)
            app.backup.setSelectedTimetableId("t1")
            app.prefs.insertLesson(Lesson("l1", timetable, null, "Maths", 0xFF2196F3.toInt(), "B12", null, null, mutableListOf(), null))
            app.planner.getLessonOccurrencesByIds(listOf(
                LessonOccurrence("o1", "l1", today, 0, 0, 480, 525, null, null, false, null)))
        }
        AppPreferences.getPreferences(app).edit().putInt("calendar_start_of_week", 1).commit()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        controller.setup()
        val activity = controller.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, TimetableFragment()).commitNow()
        idle()

        val grid = find(activity.window.decorView)!!
        val column = today.dayOfWeek.value - 1
        val density = activity.resources.displayMetrics.density
        val x = 48 * density + (column + 0.5f) * (grid.width - 48 * density) / 7
        val y = 8.3f * 80 * density
        val t = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()

        val sheet = fragments(activity.supportFragmentManager).filterIsInstance<LessonBottomSheetDialogFragment>().single()
        assertEquals("Maths", sheet.requireView().findViewById<TextView>(R.id.textPrimary).text)
    }
}
