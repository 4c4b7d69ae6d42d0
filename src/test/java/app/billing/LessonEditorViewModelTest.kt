/*
 * Builds the lesson editor's view model through its factory over the app's repositories, edits one
 * generated occurrence and one copied from it, then saves the lesson and reads both occurrences
 * back. The view model's work runs on viewModelScope, so each step that returns a Job is awaited
 * by idling the main looper until the job completes.
 */
package app.billing

import android.os.Looper
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import timetable.TimetableScreens
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.RecurringPattern.RecurringType
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.DayOfWeek
import java.time.LocalDate

/** The lesson editor's view model saves a lesson with a weekly occurrence and a custom-repeat one, and both are stored with it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LessonEditorViewModelTest {
    private val app: MyApplication by lazy { startApp() }

    /**
     * Polls rather than joins: the job runs on the main looper, which only advances when idled, so
     * a blocking join would wait on work that cannot run.
     */
    private fun await(job: Job) { while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }

    @Test
    fun lessonWithWeeklyAndCustomRepeatStoresItsOccurrences() {
        // seed fills the app with the timetable data this test relies on; the saved lesson is
        // later looked up under timetable t1.
        TimetableScreens.seed(app)
        val model = SubjectLessonViewModelFactory(app, app.plannerRepository, app.timetableRepository, app.collaborativeRepository, app.lessonRepository, app.lessonOccurrenceRepository,
            app.subjectRepository, app.teacherRepository, app.holidayRepository).create(EventEditViewModel::class.java)
        await(model.createOccurrence())
        // Times are minutes from midnight, so 600 to 645 is 10:00 to 10:45.
        model.setTimeStart(600)
        model.setTimeEnd(645)
        model.setRecurringPattern(RecurringPattern(RecurringType.WEEKLY, 0))
        // The custom repeat: every second week on Monday and Wednesday until the end of the year.
        val custom = LessonOccurrence(model.occurrences.value!!.single()).apply { id = "custom" }
        // The copy's pattern is changed only after putOccurrence; the stored result shows that the
        // view model keeps this same object rather than a snapshot.
        model.putOccurrence("custom", custom)
        // Separation count 1 with days 1 and 3, which are MONDAY and WEDNESDAY in DayOfWeek
        // numbering, as the last assert checks.
        custom.recurringPattern = RecurringPattern(RecurringType.WEEKLY, 1, LocalDate.of(2026, 12, 31), setOf(1, 3))

        var saved = false
        // addLesson is a suspend call, so it is launched on viewModelScope and awaited, and its
        // result is captured in saved.
        await(model.viewModelScope.launch { saved = model.addLesson(Lesson("", null, null, "Physics", null, "R2", null, null, null, null)) })
        assertTrue(saved)
        val lesson = runBlocking { app.lessonRepository.getLessonsByTimetable("t1") }.single { it.title == "Physics" }
        // Sorting on id != "custom" puts the custom occurrence first, since false sorts before
        // true.
        val stored = runBlocking { app.lessonOccurrenceRepository.getLessonOccurrencesForLesson(lesson.id) }.sortedBy { it.id != "custom" }
        assertEquals(listOf(600L to 645L, 600L to 645L), stored.map { it.timeStartInMinutes to it.timeEndInMinutes })
        // Separation count 0 belongs to the weekly occurrence and 1 to the custom one.
        assertEquals(listOf(0, 1), stored.map { it.recurringPattern!!.separationCount }.sortedBy { it })
        assertEquals(setOf(DayOfWeek.MONDAY.value, DayOfWeek.WEDNESDAY.value), stored.first { it.recurringPattern!!.separationCount == 1 }.recurringPattern!!.daysOfWeek)
    }
}
