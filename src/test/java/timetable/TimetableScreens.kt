package timetable

import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.tap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import preferences.AppPreferences
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.dialog.LessonBottomSheetDialogFragment
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.view.TimetableLayout
import java.time.LocalDate

/** Test data and steps shared by the timetable screen tests. */
object TimetableScreens {

    /** Planner p1 with timetable t1 (weeks start on Monday), both selected, and "Maths" today 08:00-08:45. */
    fun seed(app: MyApplication) {
        val today = LocalDate.now()
        val planner = Planner("p1", "School", null)
        val timetable = Timetable("t1", planner, "Main", 0, Timetable.Granularity.HOUR, 8, null,
            Timetable.TimetableType.WEEKLY, null, null, 1, today, 0, mutableMapOf(), 0, today, mutableListOf())
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            app.timetableRepository.insertTimetable(timetable)
            app.timetableRepository.setSelectedTimetableId("t1")
            app.lessonRepository.insertLesson(Lesson("l1", timetable, null, "Maths", 0xFF2196F3.toInt(), "B12", null, null, mutableListOf(), null))
            app.lessonOccurrenceRepository.insertLessonOccurrences(listOf(
                LessonOccurrence("o1", "l1", today, 0, 0, 480, 525, null, null, false, null)))
        }
        AppPreferences.getPreferences(app).edit().putInt("calendar_start_of_week", 1).commit()
    }

    fun grid(v: View): TimetableLayout? = when (v) {
        is TimetableLayout -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { grid(v.getChildAt(it)) }
        else -> null
    }

    /** Taps the grid of the current week (seven days) at today's column, 08:18, and returns the title of the lesson sheet opened. */
    fun tapTodayAtEight(activity: FragmentActivity): CharSequence? {
        val grid = grid(activity.window.decorView)!!
        val density = activity.resources.displayMetrics.density
        val x = 48 * density + (LocalDate.now().dayOfWeek.value - 0.5f) * (grid.width - 48 * density) / 7
        val y = 8.3f * 80 * density
        tap(grid, x, y)
        idle()
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all(activity.supportFragmentManager).filterIsInstance<LessonBottomSheetDialogFragment>()
            .singleOrNull()?.requireView()?.findViewById<TextView>(R.id.textPrimary)?.text
    }

    /** Taps the Compose button labelled [label] under [v] through its semantics, as a user's tap reaches it, once it shows. */
    fun tapCompose(v: View, label: String) {
        fun node() = composeNodes(v).firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
        waitFor { node() != null }
        node()!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Lets the main looper and the app's background work run until [condition] holds (at most about 10 s). */
    fun waitFor(condition: () -> Boolean) {
        repeat(30) { if (condition()) return; idle() }
    }

    /** The semantics nodes (merged, as a user's tap meets them) of the Compose views under [v]. */
    fun composeNodes(v: View): List<SemanticsNode> {
        fun roots(v: View): List<RootForTest> = listOfNotNull(v as? RootForTest) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        return roots(v).flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
    }
}
