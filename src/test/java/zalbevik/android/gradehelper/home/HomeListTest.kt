/*
 * Puts the home list in a bare AppCompatActivity and checks what it shows. Homework, a timetable,
 * a lesson and its occurrence for today are stored through the app. A ScheduleViewModel's
 * combinedData then feeds ListAdapter.load on a hand-measured RecyclerView. After reading every
 * visible text, the test clicks the homework row's check container, which reaches
 * model.completeEvent. It then expects the stored homework to have completedOn set.
 */
package zalbevik.android.gradehelper.home

import zalbevik.android.gradehelper.startApp
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attendance.HomeworkDao
import app.billing.ScheduleViewModel
import app.billing.ScheduleViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate

/** The home list shows today's homework and lessons saved through the app; its done button stores the homework as done. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeListTest {
    /**
     * Lazy, so the app starts only when the test first touches it, in line with LazyApplication.
     */
    private val app: MyApplication by lazy { startApp() }

    /**
     * Depth-first collection of every TextView's text, used both to check the whole list and to
     * find the homework's nested section.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun listsTodaysHomeworkAndLessonAndMarksHomeworkDone() {
        // Today serves as the homework's due date, the timetable's start and the occurrence's
        // date, so all three fall in today's part of the list.
        val today = LocalDate.now()
        val planner = Planner("p1", "School", null)
        val timetable = Timetable("tt1", planner, "Main", 0, Timetable.Granularity.PERIOD, 8, null,
            Timetable.TimetableType.WEEKLY, null, null, 1, today, 0, mutableMapOf(), 0, today, mutableListOf())
        val lessons = runBlocking {
            app.plannerRepository.insertPlanner(planner)
            // The homework goes through a HomeworkDao over a database from createDatabase, while
            // the later completion check reads it back through eventRepository.
            HomeworkDao(app.createDatabase()).insertHomework(
                Homework("h1", planner, null, "Essay", today, null, false, null, null, null, null, null))
            app.timetableRepository.insertTimetable(timetable)
            app.lessonRepository.insertLesson(Lesson("l1", timetable, null, "Maths", null, "R2", null, null, null, null))
            app.lessonOccurrenceRepository.insertLessonOccurrences(
                listOf(LessonOccurrence("o1", "l1", today, 0, 0, null, null, 1, 1, false, null, null)))
            // Lessons with their occurrences attached, as DateViewModel gives them to the home screen
            val occurrences = app.lessonOccurrenceRepository.getLessonOccurrencesForLessons(listOf("l1"))
            // Each stored lesson is copied with Lesson(l) and given only the occurrences whose
            // lessonId matches its id; this list is the runBlocking result assigned to lessons.
            app.lessonRepository.getLessonsByTimetable("tt1").map { l -> Lesson(l).apply { this.occurrences = occurrences.filter { it.lessonId == id } } }
        }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The app theme is applied to the bare activity so the list's rows inflate with it.
        activity.setTheme(R.style.AppTheme)
        val model = ViewModelProvider(activity, ScheduleViewModelFactory(app, app.eventRepository, app.holidayRepository))[ScheduleViewModel::class.java]
        val adapter = ListAdapter(activity, activity)
        // The row's done click is routed to the view model, which is what stores completedOn.
        adapter.setOnEventComplete { model.completeEvent(it) }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // Null emissions are skipped, and a null lesson list becomes empty, so load always
        // receives a list.
        model.combinedData.observe(activity) { data ->
            if (data != null) adapter.load(data.events, data.lessons ?: emptyList(), data.timetable, data.holidays, true)
        }
        model.setPlanner(planner)
        model.setTimetable(timetable)
        // The lessons with attached occurrences go in through setEvents.
        model.setEvents(lessons)

        // Twenty rounds of idling the main looper with a 20 ms sleep each, about 400 ms, which
        // gives background work time to post its results.
        fun settle() = repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        settle()
        // An explicit 1080 by 20000 pixel pass lays out every row at once, so no row is left
        // unbound for lack of room.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        val shown = texts(list)
        // The collected texts are the failure message, so a missing item shows what was on screen
        // instead.
        assertTrue(shown.toString(), "Essay" in shown && "Maths" in shown && "R2" in shown)

        // Picks the first top-level row whose nested home_section_list has children and contains
        // "Essay", then takes the first child's checkContainer; firstNotNullOf throws if no row
        // matches.
        val check = (0 until list.childCount).map { list.getChildAt(it) }
            .firstNotNullOf { row -> row.findViewById<RecyclerView?>(R.id.home_section_list)?.takeIf { it.childCount > 0 && "Essay" in texts(it) } }
            .getChildAt(0).findViewById<View>(R.id.checkContainer)
        check.performClick()
        settle()
        // findItem's result is cast to Homework; a non-null completedOn is what marks it done.
        val stored = runBlocking { app.eventRepository.findItem("p1", "h1") } as Homework
        assertNotNull(stored.completedOn)
    }
}
