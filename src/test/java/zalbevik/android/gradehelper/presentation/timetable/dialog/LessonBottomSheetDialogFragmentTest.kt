/*
 * Seeds one lesson with an occurrence on a fixed date, then shows LessonBottomSheetDialogFragment
 * for that occurrence in a themed bare activity. One test writes a note through the sheet's
 * AlertDialog and reads it back from the repository. The other confirms removal in a
 * MaterialDialog and expects the lesson to be gone.
 */
package zalbevik.android.gradehelper.presentation.timetable.dialog

import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.startApp
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication

/** The lesson sheet of a saved lesson: its note is written through the note dialog, and the lesson deleted. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LessonBottomSheetDialogFragmentTest {
    /**
     * Lazy, so the app starts only when openSheet first touches it.
     */
    private val app: MyApplication by lazy { startApp() }
    /**
     * A fixed date serves as both the timetable's start and the occurrence's date, so nothing
     * depends on today.
     */
    private val date = LocalDate.of(2026, 12, 14)

    /**
     * Each call stores the planner, timetable, lesson and occurrence and selects their ids before
     * showing the sheet, so both tests start from the same saved lesson.
     */
    private fun openSheet(): Pair<LessonBottomSheetDialogFragment, Lesson> {
        val planner = Planner("p1", "School", null)
        val timetable = Timetable("t1", planner, "Main", 0, Timetable.Granularity.HOUR, 8, null,
            Timetable.TimetableType.WEEKLY, null, null, 1, date, 0, mutableMapOf(), 0, date, mutableListOf())
        val lesson = Lesson("l1", timetable, null, "Maths", 0, "B12", null, null, mutableListOf(), null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            app.timetableRepository.insertTimetable(timetable)
            app.timetableRepository.setSelectedTimetableId("t1")
            app.lessonRepository.insertLesson(lesson)
            app.lessonOccurrenceRepository.insertLessonOccurrences(listOf(
                LessonOccurrence("o1", "l1", date, 0, 0, 480, 525, null, null, true, null)))
        }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, so the activity's views inflate with it.
        controller.get().setTheme(R.style.AppTheme)
        controller.setup()
        val sheet = LessonBottomSheetDialogFragment().apply {
            // The sheet gets the lesson together with occurrence "o1" and its date before it is
            // shown.
            selectLesson(LessonWithOccurrenceIdAndDate(lesson, "o1", date))
        }
        sheet.show(controller.get().supportFragmentManager, "sheet")
        // Idling lets the show transaction run, so requireView returns the sheet's view.
        idle()
        return sheet to lesson
    }

    @Test
    fun noteIsSavedThroughTheNoteDialog() {
        val (sheet, _) = openSheet()
        assertEquals("Maths", sheet.requireView().findViewById<android.widget.TextView>(R.id.textPrimary).text)

        // buttonSave opens the note dialog, which the next line expects to be an AlertDialog.
        sheet.requireView().findViewById<android.view.View>(R.id.buttonSave).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The note goes into the first EditText found in the dialog.
        findEditText(dialog).setText("Bring a calculator")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // The note is read back from storage, not from the sheet, so it must actually have been
        // saved.
        assertEquals("Bring a calculator", runBlocking { app.lessonRepository.findLesson("t1", "l1") }!!.note)
    }

    @Test
    fun deletePermanentlyRemovesTheLesson() {
        val (sheet, _) = openSheet()
        // buttonRemove asks for confirmation in a MaterialDialog, and the positive button confirms
        // it.
        sheet.requireView().findViewById<android.view.View>(R.id.buttonRemove).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()

        // After confirming, findLesson returns null for the lesson.
        assertNull(runBlocking { app.lessonRepository.findLesson("t1", "l1") })
    }

    /**
     * Returns the first EditText in a depth-first walk of the dialog's views; the !! fails the
     * test when there is none.
     */
    private fun findEditText(dialog: AlertDialog): EditText {
        fun find(v: android.view.View): EditText? = when (v) {
            is EditText -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(dialog.window!!.decorView)!!
    }
}
