/*
 * Registers result listeners for both sheets' result keys on the activity's fragment manager. It
 * edits and submits each sheet, then reads what was sent. The subtask sheet is loaded with an id
 * and title before show, and after the edit it sends the same id with the new title on the done
 * action. The note sheet gets its initial text from arguments and sends the appended text when the
 * fab is tapped.
 */
package app.reminder.ui

import android.os.Bundle
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp

/** The subtask sheet sends the typed subtask (with its id when edited), the note sheet the written note, to the editor. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SubtaskAndNoteSheetsTest {
    @Test
    fun sheetsSendTheSubtaskAndTheNote() {
        startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val results = mutableMapOf<String, Bundle>()
        // Each listener keeps the last bundle per key, so the checks below read the most recent
        // submission.
        for (key in listOf("AddSubtaskBottomSheetFragment_result", "NoteBottomSheetDialogFragment:ACTION_NOTE_SUBMITTED")) {
            activity.supportFragmentManager.setFragmentResultListener(key, activity) { k, b -> results[k] = b }
        }
        // Runs posted main-looper work such as fragment transactions and result delivery.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }

        // Pre-loads id "s1" and title "Read", so the sheet opens in edit mode with the field
        // filled.
        val subtask = AddSubtaskSheet().apply { loadSubtask("s1", "Read", false) }
        subtask.show(activity.supportFragmentManager, "subtask"); idle()
        val title = subtask.requireView().findViewById<EditText>(R.id.editText)
        assertEquals("Read", title.text.toString())
        title.setText("Read chapter 2")
        // The done editor action submits the sheet, with no button tap.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE); idle()
        val sent = results.getValue("AddSubtaskBottomSheetFragment_result")
        // The id passes through unchanged while the title carries the edited text.
        assertEquals("s1" to "Read chapter 2", sent.getString("id") to sent.getString("title"))

        // The starting note travels in the fragment's arguments under the sheet's argument key.
        val note = NoteBottomSheetDialogFragment().apply { arguments = bundleOf("NoteBottomSheetDialogFragment:ARGUMENT_NOTE" to "Bring") }
        note.show(activity.supportFragmentManager, "note"); idle()
        // Appending to "Bring" makes the text "Bring the atlas".
        note.requireView().findViewById<EditText>(R.id.inputText).append(" the atlas")
        note.requireView().findViewById<android.view.View>(R.id.fab).performClick(); idle()
        assertEquals("Bring the atlas",
            results.getValue("NoteBottomSheetDialogFragment:ACTION_NOTE_SUBMITTED").getString("NoteBottomSheetDialogFragment:RESULT_KEY_NOTE"))
    }
}
