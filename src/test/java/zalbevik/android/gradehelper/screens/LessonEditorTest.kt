/*
 * Covers the lesson editor (CommitActivity type 3) as the timetable tab opens it, by tapping an
 * empty grid slot or the add button. It also covers how saved lessons repeat across dates. Helpers
 * locate the Monday cell from the grid's dimensions, drive the subject picker, time picker and
 * repeat screen, and reload lessons and their occurrences from repositories. Which dates a lesson
 * is shown on is worked out with LessonTimeFormatter.getLessonsForDate over four weeks from this
 * week's Monday.
 */
package zalbevik.android.gradehelper.screens

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.livedata.WeekStart
import app.navigation.NavigationIdentifier
import com.google.android.material.timepicker.MaterialTimePicker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import timetable.LessonTimeFormatter
import timetable.TimetableScreens
import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.presentation.commit.dialog.LessonOccurrenceRepeatFragment
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.tap
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters

/**
 * The lesson editor (CommitActivity type 3), opened by a tap on an empty slot of the timetable tab: a lesson needs
 * its subject; one repeating with the timetable comes every week, one with a custom repeat (every second week,
 * Monday and Wednesday) on those days; an edit updates the lesson (room) and removing its second time leaves one.
 * The add button on the timetable tab opens the same editor.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LessonEditorTest {
    /**
     * This week's Monday, or today if today is Monday; day offsets in shown() count from it.
     */
    private val monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    /**
     * Collects every fragment depth-first, each parent before its children, so dialogs hosted in
     * child fragment managers are found too.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Taps the timetable tab's grid at Monday [hour]:18, an empty slot, and opens the lesson editor that the tap starts. */
    private fun openFromTimetable(hour: Int): CommitActivity {
        val main = startMain(NavigationIdentifier.TIMETABLE)
        idle()
        val grid = TimetableScreens.grid(main.window.decorView)!!
        val density = main.resources.displayMetrics.density
        // The grid has a 48dp column on the left and seven equal day columns; x is the middle of
        // the first (Monday) column.
        val x = 48 * density + 0.5f * (grid.width - 48 * density) / 7
        // Rows are 80dp per hour from hour 0, so the extra 0.3 of a row lands 18 minutes (0.3 ×
        // 60) into the hour; for hour 10 at density 1, y = 824.
        val y = (hour + 0.3f) * 80 * density
        tap(grid, x, y)
        idle()
        // Reads started intents until one targets CommitActivity; nextStartedActivity returns null
        // when none are left, which ends the sequence, and first then throws.
        val intent = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == CommitActivity::class.java.name }
        return Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun CommitActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun CommitActivity.save() = click(R.id.button)
    /**
     * Opens a time picker with [button], sets [hour]:00 on the most recently added picker and
     * confirms it with the OK button.
     */
    private fun CommitActivity.setTime(button: Int, hour: Int) {
        click(button)
        val picker = all(supportFragmentManager).filterIsInstance<MaterialTimePicker>().last()
        picker.hour = hour; picker.minute = 0
        picker.requireView().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        idle()
    }

    /**
     * Lessons of timetable "t1", the one the tests store and select.
     */
    private fun lessons(app: MyApplication) = runBlocking { app.lessonRepository.getLessonsByTimetable("t1") }

    /** A new lesson of Maths on Monday from [hour] to two hours later; [repeat] runs on the editor before it is saved. */
    private fun addMathsLesson(app: MyApplication, hour: Int, repeat: CommitActivity.() -> Unit = {}) = openFromTimetable(hour).run {
        // Ids present before saving, so that the new lesson can be told apart afterwards.
        val before = lessons(app).map { it.id }
        save() // no subject yet: refused
        assertEquals(getString(R.string.message_lesson_field_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(before, lessons(app).map { it.id })
        click(R.id.lesson_bt_subject)
        val picker = all(supportFragmentManager).single { it.javaClass.simpleName == "SubjectPickerBottomSheetDialogFragment" }
        TimetableScreens.tapCompose(picker.requireView(), "Maths")
        setTime(R.id.lesson_btn_end_time, hour + 2)
        assertEquals("Maths", findViewById<TextView>(R.id.lesson_tv_subject).text.toString())
        repeat()
        save()
        // single() requires exactly one new lesson. Its occurrences are loaded separately from
        // their repository and attached to it.
        lessons(app).single { it.id !in before }.also { lesson ->
            lesson.occurrences = runBlocking { app.lessonOccurrenceRepository.getLessonOccurrencesForLesson(lesson.id) }
        }
    }

    /** The dates of the next four weeks on which the timetable shows [lesson]. */
    private fun shown(lesson: Lesson, timetable: Timetable) = (0L until 28L).map { monday.plusDays(it) }
        .filter { LessonTimeFormatter.getLessonsForDate(listOf(lesson), it, timetable, emptyList(), WeekStart.MONDAY).isNotEmpty() }
        .map { it.toEpochDay() - monday.toEpochDay() }

    @Test
    fun lessonsAreAddedWithTheirRepeatsAndEdited() {
        val app = zalbevik.android.gradehelper.startApp()
        val planner = Planner("p1", "School", null)
        val timetable = Timetable("t1", planner, "Main", 0, Timetable.Granularity.HOUR, 8, null,
            Timetable.TimetableType.WEEKLY, null, null, 1, monday, 0, mutableMapOf(), 0, monday, mutableListOf())
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            app.timetableRepository.insertTimetable(timetable)
            app.timetableRepository.setSelectedTimetableId("t1")
            app.subjectRepository.insertSubject(Subject("s1", planner, emptyList(), null, emptyMap(), "Maths", 0xFF3366, null, null, LocalDateTime.now()))
        }
        // The preference value 1 for calendar_start_of_week goes with the WeekStart.MONDAY passed
        // to getLessonsForDate.
        preferences.AppPreferences.getPreferences(app).edit().putInt("calendar_start_of_week", 1).commit()
        // The system time format is forced to 24 hours.
        android.provider.Settings.System.putString(app.contentResolver, android.provider.Settings.System.TIME_12_24, "24")

        val weekly = addMathsLesson(app, 10)
        // Times are stored as minutes from midnight: 10:00 is 600, and the end time of hour + 2 is
        // 12:00, which is 720.
        assertEquals(listOf("s1", 600L, 720L), weekly.occurrences!!.single().let { listOf(weekly.subject?.id, it.timeStartInMinutes, it.timeEndInMinutes) })
        // Repeating with the timetable, the Monday lesson appears on each of the four Mondays:
        // offsets 0, 7, 14 and 21.
        assertEquals(listOf(0L, 7L, 14L, 21L), shown(weekly, timetable))

        val custom = addMathsLesson(app, 14) {
            click(R.id.lesson_btn_repeat)
            findViewById<EditText>(R.id.repeat_et_repeats_every).setText("2")
            val days = findViewById<ViewGroup>(R.id.repeat_daily_button_layout)
            (0 until 7).map { days.getChildAt(it) as Button }.filter { it.text in listOf("M", "W") }.forEach { it.performClick() }
            // Going back closes the repeat screen and returns to the editor with the chosen
            // repeat.
            onBackPressedDispatcher.onBackPressed()
            idle()
        }
        // Every second week on Monday and Wednesday: weeks one and three give days 0, 2, 14 and
        // 16.
        assertEquals(listOf(0L, 2L, 14L, 16L), shown(custom, timetable))

        // Edit: the weekly lesson with a second time; that time is removed from the list of times, the room set.
        runBlocking { app.lessonOccurrenceRepository.insertLessonOccurrences(listOf(zalbevik.android.gradehelper.realm.LessonOccurrence(
            weekly.occurrences!!.single()).apply { id = "second"; date = date.plusDays(2) })) }
        val intent = android.content.Intent(app, CommitActivity::class.java).putExtra("entity_type", 3).putExtra("entity_id", weekly.id)
        Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get().run {
            idle()
            assertEquals("Maths", findViewById<TextView>(R.id.lesson_tv_subject).text.toString())
            click(R.id.lesson_bt_occurrences)
            val list = findViewById<RecyclerView>(R.id.lesson_occurrence_recycler_view)
            list.measure(0, 0); list.layout(0, 0, 1080, 2000)
            // Position 1 is the inserted second time; its action button removes it from the list.
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.actionButton).performClick()
            idle()
            onBackPressedDispatcher.onBackPressed()
            idle()
            findViewById<EditText>(R.id.lesson_et_room).setText("B2")
            save()
        }
        val edited = lessons(app).single { it.id == weekly.id }
        assertEquals(listOf(weekly.id, "B2"), listOf(edited.id, edited.room))
        // Only the original occurrence ids remain, so removing "second" in the editor also removed
        // it from storage.
        assertEquals(weekly.occurrences!!.map { it.id }, runBlocking { app.lessonOccurrenceRepository.getLessonOccurrencesForLesson(weekly.id) }.map { it.id })
    }

    /** The repeat choices that a lesson's time offers name their intervals: the daily one reads "Every day". */
    @Test
    fun theDailyRepeatChoiceSaysEveryDay() {
        TimetableScreens.seed(zalbevik.android.gradehelper.startApp())
        openFromTimetable(10).run {
            click(R.id.lesson_bt_occurrences)
            val list = findViewById<RecyclerView>(R.id.lesson_occurrence_recycler_view)
            list.measure(0, 0); list.layout(0, 0, 1080, 2000)
            // Tapping the first time opens the fragment with the repeat choices, which is searched
            // for among all nested fragments.
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            idle()
            val choices = all(supportFragmentManager).single { it is LessonOccurrenceRepeatFragment }.requireView()
            assertEquals("Every day", choices.findViewById<TextView>(R.id.occurrence_repeat_tv_every_day).text.toString())
        }
    }

    /** A lesson repeated every year from 1 March 2023 comes back on 1 March 2024, a leap year, and not on 29 February. */
    @Test
    fun aYearlyLessonComesBackOnItsDayAndMonth() {
        val start = LocalDate.of(2023, 3, 1)
        val timetable = Timetable("t1", null, "Main", 0, Timetable.Granularity.HOUR, 8, null,
            Timetable.TimetableType.WEEKLY, null, null, 1, start, 0, mutableMapOf(), 0, start, mutableListOf())
        // A yearly pattern starting on 1 March 2023, running from 600 to 660 minutes (10:00 to
        // 11:00).
        val yearly = LessonOccurrence("o1", "l1", start, 0, 0, 600, 660, null, null, true, RecurringPattern(RecurringPattern.RecurringType.YEARLY, 0))
        val lesson = Lesson("l1", timetable, null, "Maths", null, null, null, listOf(yearly), null, null)
        val shown = listOf(LocalDate.of(2024, 2, 29), LocalDate.of(2024, 3, 1)).filter {
            LessonTimeFormatter.getLessonsForDate(listOf(lesson), it, timetable, emptyList(), WeekStart.MONDAY).isNotEmpty()
        }
        // Of the two candidate dates in 2024, only 1 March matches.
        assertEquals(listOf(LocalDate.of(2024, 3, 1)), shown)
    }

    @Test
    fun theTimetableTabsAddButtonOpensTheLessonEditor() {
        TimetableScreens.seed(zalbevik.android.gradehelper.startApp())
        val main = startMain(NavigationIdentifier.TIMETABLE).also { idle() }
        // The last child of the fab menu is the add button that is clicked here.
        main.findViewById<ViewGroup>(R.id.fabMenu).let { it.getChildAt(it.childCount - 1) }.performClick()
        idle()
        // firstOrNull turns a missing editor intent into null, so the check below fails on the
        // assertion itself.
        val editor = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == CommitActivity::class.java.name }
        assertEquals(3, editor?.getIntExtra("entity_type", -1))
    }
}
