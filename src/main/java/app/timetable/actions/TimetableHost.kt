package app.timetable.actions

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.billing.ProductStatusViewModel
import app.billing.TimetableViewModel
import kotlinx.coroutines.suspendCancellableCoroutine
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
        val lessons = (activity.application as MyApplication).prefs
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
        lessons.isLessonPresent(
            Lesson(lesson.id, lesson.timetable, lesson.subject, lesson.title, lesson.color, lesson.room,
                note, lesson.occurrences, lesson.teachers, lesson.createdOn)
        )
    }
}
