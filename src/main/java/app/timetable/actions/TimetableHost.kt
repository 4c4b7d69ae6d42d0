package app.timetable.actions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.billing.ProductStatusViewModel
import app.billing.TimetableViewModel
import kotlinx.coroutines.suspendCancellableCoroutine
import presentation.timetable.dialog.TimetableSetupSheet
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.utilities.MyApplication
import kotlin.coroutines.resume

/**
 * A screen that shows the selected timetable (written from its implementers: the timetable tab, the home list and the
 * lesson sheet). They hand in the activity-scoped selection and product status; the lesson actions work from them.
 */
interface TimetableHost {
    val timetableViewModel: TimetableViewModel
    val productStatusViewModel: ProductStatusViewModel

    /**
     * Asks for the note of the lesson with the given id in the selected timetable and saves it. Returns once the
     * dialog is closed; nothing is saved when the lesson is not found or the dialog is cancelled.
     */
    suspend fun showNameDialog(activity: FragmentActivity, lessonId: String) {
        val lessons = (activity.application as MyApplication).lessonRepository
        val timetable = timetableViewModel.loadSelectedTimetable() ?: return
        val lesson = lessons.findLesson(timetable.id, lessonId) ?: return
        val input = EditText(activity).apply { setText(lesson.note.orEmpty()) }
        val note = suspendCancellableCoroutine<String?> { cont ->
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.note)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ -> if (cont.isActive) cont.resume(input.text.toString()) }
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener { if (cont.isActive) cont.resume(null) }
                .show()
            cont.invokeOnCancellation { dialog.dismiss() }
        } ?: return
        lessons.updateExistingLesson(
            Lesson(lesson.id, lesson.timetable, lesson.subject, lesson.title, lesson.color, lesson.room,
                note, lesson.occurrences, lesson.teachers, lesson.createdOn)
        )
    }

    /** With no timetable yet: opens the timetable setup wizard. */
    fun attachTimetableFragment(context: Context, manager: FragmentManager) {
        TimetableSetupSheet().show(manager, TimetableSetupSheet::class.simpleName)
    }

    /**
     * Opens the lesson editor (CommitActivity, entity_type 3) with the caller's extras (a date, start and end when
     * known), or the setup wizard while there is no timetable. Written from its callers: the home list's add
     * button and the timetable tab's "create_lesson" result.
     */
    suspend fun openLessonEditor(activity: FragmentActivity, manager: FragmentManager, extras: Bundle) {
        if (timetableViewModel.loadSelectedTimetable() == null) attachTimetableFragment(activity, manager)
        else activity.startActivity(Intent(activity, CommitActivity::class.java).putExtras(extras).putExtra("entity_type", 3))
    }
}
