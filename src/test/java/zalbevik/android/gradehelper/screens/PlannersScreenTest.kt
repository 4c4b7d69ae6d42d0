/*
 * Drives the planners settings screen through one scenario under Robolectric and checks each step
 * against the planner and subject repositories. Each step clicks a view, runs the queued
 * main-thread work with idle(), then reads the planner names back from storage. The dialog helpers
 * act on whatever MaterialDialog was shown last, so every step must open its dialog before type()
 * or confirm() runs. The application is started lazily, the first time app is read.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.settings.PlannersActivity
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication

/** Planners are added, renamed, made default, duplicated with their records (by the worker) and deleted. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PlannersScreenTest {
    private val app: MyApplication by lazy { startApp() }

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Names are sorted so the assertions do not depend on storage order; duplicates are kept,
     * which is how the copied "Art" planner shows up twice.
     */
    private fun names() = runBlocking { app.plannerRepository.getAllPlanners() }.map { it.name }.sorted()
    /**
     * idle() runs after the click so the dialog's save work has finished before the next assertion
     * reads the repository.
     */
    private fun confirm() { dialog().getActionButton(WhichButton.POSITIVE).performClick(); idle() }
    private fun type(text: String) = dialog().getCustomView().findViewById<EditText>(R.id.input_edit_text).setText(text)

    @Test
    fun plannersAreAddedRenamedMadeDefaultDuplicatedAndDeleted() {
        runBlocking {
            app.plannerRepository.insertPlanner(Planner("p1", "School", null))
            // The subject belongs to p1, so the duplicate step can be checked by the number of
            // subjects as well as the number of planners.
            app.subjectRepository.insertSubject(Subject("s1", Planner("p1", "School", null), null, null, null, "Maths", 0, null, null, null))
        }
        val activity = Robolectric.buildActivity(PlannersActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun option(row: Int, id: Int) {
            // The list gets a fixed size and layout before every lookup, because
            // findViewHolderForAdapterPosition finds nothing for rows that were never laid out,
            // and the rows change after each edit.
            list.measure(0, 0); list.layout(0, 0, 1080, 2000)
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            // The row click opens an options dialog; the option's view is found inside that
            // dialog's custom view.
            dialog().getCustomView().findViewById<View>(id).performClick()
            idle()
        }

        activity.findViewById<View>(R.id.floatingActionButton).performClick()
        type("Music"); confirm()
        assertEquals(listOf("Music", "School"), names())

        // Renaming School changes only its name, so the planner keeps its id p1.
        option(1, R.id.planner_option_rename) // rows sorted by name: Music, School
        type("Art"); confirm()
        assertEquals(listOf("Art", "Music"), names())

        // After the rename the rows are Art (p1) and Music, so row 0 is p1, which the next
        // assertion expects as the selected planner.
        option(0, R.id.planner_option_default)
        assertEquals("p1", app.plannerRepository.selectedPlannerId)

        option(0, R.id.planner_option_duplicate)
        // Duplication finishes in the background. The loop idles until a third planner appears, up
        // to 100 times, and a later pass only re-reads the names.
        repeat(100) { if (names().size < 3) idle() }
        assertEquals(listOf("Art", "Art", "Music"), names())
        // The Maths subject was copied into the new planner along with it.
        assertEquals(listOf("Maths", "Maths"), runBlocking { app.subjectRepository.getAllSubjects() }.map { it.name })

        option(2, R.id.planner_option_delete) // Music
        // Deleting needs a second confirmation in a dialog, so confirm() runs after the option is
        // chosen.
        confirm()
        assertEquals(listOf("Art", "Art"), names())
    }
}
