/*
 * Checks the event screen on one stored homework, "h1" in planner "p1": completing it, flagging it
 * as archived, sharing it, starting its editor and removing it. Each step reopens the screen from
 * a fresh intent because completing finishes the activity. After each step the stored homework is
 * reloaded through the event repository. This shows what the screen's buttons and menu items
 * actually changed, not just what the views display.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenuItem
import zalbevik.android.gradehelper.EventActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate

/** The event screen shows a saved homework and completes, flags (archives), shares, edits and deletes it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EventScreenTest {
    /**
     * Started lazily, so the application exists only once a test first reads it.
     */
    private val app: MyApplication by lazy { startApp() }


    /**
     * setup() drives the activity to resumed; the idle() after it drains pending main-thread work
     * so the homework is loaded and bound before any view is read.
     */
    private fun open(): ActivityController<EventActivity> {
        val intent = Intent(app, EventActivity::class.java).putExtra("entity_id", "h1")
        return Robolectric.buildActivity(EventActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Returns null once the item is gone, or if the stored item is not a Homework.
     */
    private fun homework() = runBlocking { app.eventRepository.findItem("p1", "h1") as Homework? }

    @Test
    fun completesFlagsSharesEditsAndDeletes() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner); app.plannerRepository.setSelectedPlannerId("p1")
            app.eventRepository.insertItems(listOf(Homework("h1", planner, null, "Essay", LocalDate.now(), null, false, "Two pages", null, null, null, null)))
        }
        var activity = open().get()
        assertEquals("Essay", activity.findViewById<TextView>(R.id.textTitle).text.toString())
        // Completing both stamps completedOn and finishes the activity, which is why a new
        // instance is opened for the next step.
        activity.findViewById<android.view.View>(R.id.buttonComplete).performClick(); idle()
        assertNotNull(homework()!!.completedOn)
        assertTrue(activity.isFinishing)

        activity = open().get()
        activity.findViewById<android.view.View>(R.id.buttonArchive).performClick(); idle()
        assertTrue(homework()!!.isArchived)

        activity = open().get()
        // Sharing starts a chooser whose wrapped intent carries the homework's title in
        // EXTRA_TEXT.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        val shared = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
        assertTrue(shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Essay"))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_edit)); idle()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals("zalbevik.android.gradehelper.CommitActivity", edit.component!!.className)
        // The editor is started with the same id and entity_type 4, the type CommitActivity gets
        // for this homework.
        assertEquals("h1" to 4, edit.getStringExtra("entity_id") to edit.getIntExtra("entity_type", 0))

        activity = open().get()
        // Selecting the item with id action_export is what leaves no stored homework "h1", as the
        // null check below shows.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_export)); idle()
        assertNull(homework())
    }
}
