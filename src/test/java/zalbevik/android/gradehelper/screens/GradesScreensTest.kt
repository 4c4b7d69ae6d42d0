/*
 * Checks the grades list and the subjects list on one planner with two terms. Both tests store the
 * same data through store(): two subjects, and four grades whose dates and values make the sorting
 * and averaging checks traceable. Rows are read by laying out the RecyclerView and pulling each
 * bound item's grade or subject text. The order matters, because changing the sort and then the
 * term spinner acts on the same list instance.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.startMain
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Grade
import app.grades.ui.GradesAdapter
import app.navigation.NavigationIdentifier
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import zalbevik.android.gradehelper.GradeSortOptions
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale

/** Grades list (term filter, sorting) and subjects list (averages, delete), from stored subjects and grades in two terms. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GradesScreensTest {
    private val app: MyApplication by lazy { startApp() }
    private val planner = Planner("p1", "School", null)
    // Today (LocalDate.now()) lies in the first term, which the screens pick on their own.
    private val autumn = Term(1, planner, "Autumn", LocalDate.now().minusMonths(2), LocalDate.now().plusMonths(1))
    /**
     * Spring starts the day after autumn ends, so the terms neither overlap nor leave a gap.
     */
    private val spring = Term(2, planner, "Spring", LocalDate.now().plusMonths(1).plusDays(1), LocalDate.now().plusMonths(6))


    /**
     * Every subject belongs to both terms, so one subject can hold grades in either term.
     */
    private fun subject(id: String, name: String) =
        Subject(id, planner, listOf(autumn, spring), null, emptyMap(), name, 0xFF3366, null, null, LocalDateTime.now())

    private fun store() = runBlocking {
        // With the 10-point ascending scale, stored values 80, 60, 90 and 50 show as "8", "6", "9"
        // and "5".
        MyApplication.setHelper(GradeScale.forIdentifier("system_10points_asc")) // the scale is kept across tests
        app.plannerRepository.insertPlanner(planner)
        app.plannerRepository.setSelectedPlannerId("p1")
        app.termRepository.insertTerms(listOf(autumn, spring))
        val maths = subject("s1", "Maths"); val art = subject("s2", "Art")
        app.subjectRepository.insertSubjects(listOf(maths, art))
        // [day] counts days before today, so a smaller number means a more recent grade; every
        // grade has weight 1.0 and is WRITTEN.
        fun grade(id: String, s: Subject, t: Term, value: Double, day: Long) =
            Grade(id, planner, s, t, value, 1.0, Grade.GradeKind.WRITTEN, null, LocalDate.now().minusDays(day), null)
        app.gradeRepository.insertGradeList(listOf(
            grade("g1", maths, autumn, 80.0, 9), grade("g2", maths, autumn, 60.0, 1),
            grade("g3", art, autumn, 90.0, 5), grade("g4", art, spring, 50.0, 0)))
    }

    /**
     * Returns each row's grade text, or its subject text for a header row; header rows have no
     * tvGrade, so the lookup falls back to tvSubject.
     */
    private fun rows(list: RecyclerView): List<String> {
        // Measuring and laying out with a tall 4000-pixel height creates view holders for all
        // rows; otherwise findViewHolderForAdapterPosition returns null for unbound rows.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.adapter!!.itemCount).map { p ->
            val v = list.findViewHolderForAdapterPosition(p)!!.itemView
            (v.findViewById<TextView>(R.id.tvGrade) ?: v.findViewById(R.id.tvSubject)).text.toString()
        }
    }

    @Test
    fun gradesListFiltersByTermAndSorts() {
        store()
        val activity = startMain(NavigationIdentifier.GRADES)
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The autumn term, by subject: a header before each subject's grades.
        assertEquals(listOf("Art", "9", "Maths", "8", "6"), rows(list))

        // The sort menu item is sent to the fragment that implements GradeSortOptions, which opens
        // the sort dialog.
        val fragment = activity.supportFragmentManager.fragments.first { it is GradeSortOptions }
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_sort))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The dialog's list is laid out by hand so its option rows exist and can be clicked.
        dialog.getRecyclerView().measure(0, 0); dialog.getRecyclerView().layout(0, 0, 1080, 2000)
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1)!!.itemView.performClick() // most recent first
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // Sorted by date the headers are gone: g2 (1 day ago) "6", then g3 (5 days) "9", then g1
        // (9 days) "8"; spring's g4 is still filtered out.
        assertEquals(listOf("6", "9", "8"), rows(list))

        val spinner = activity.findViewById<Spinner>(R.id.grades_spinner)
        val t = SystemClock.uptimeMillis()
        // An ACTION_DOWN is sent to the spinner before its selection is changed, as a touch comes
        // before a user's choice.
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        spinner.setSelection(2) // "whole year" comes first, then the terms by id
        idle()
        // Only spring's g4 (50, shown as "5") remains, still without headers, so the date sort
        // carries over to the new term.
        assertEquals(listOf("5"), rows(list))
    }

    @Test
    fun subjectsListShowsAveragesAndDeletesASubject() {
        store()
        val activity = startMain(NavigationIdentifier.SUBJECTS)
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Autumn averages: Art 90 %, Maths 70 %; the chart row shows their mean on the 0-10 scale.
        assertEquals(3, list.adapter!!.itemCount)
        // Worked mean: (90 + 70) / 2 = 80, shown as "8" on the 10-point scale.
        assertEquals("8", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvAverage).text)
        val art = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Art", art.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals(View.VISIBLE, art.findViewById<View>(R.id.progressGrade).visibility)

        // The row's options menu (an AppCompat popup) hands its "delete" to the adapter's callback.
        (list.adapter as GradesAdapter).onDeleteClick!!("s2")
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()

        assertEquals(listOf("s1"), runBlocking { app.subjectRepository.getAllSubjects() }.map { it.id })
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // After deleting, only the chart row and Maths remain.
        assertEquals(2, list.adapter!!.itemCount)
    }
}
