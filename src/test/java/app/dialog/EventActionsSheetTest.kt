/*
 * Opens the action sheet for one homework over an AppCompat activity and lays out its list by
 * hand. It checks the six row titles in order, then taps the first row and expects the listener to
 * get the same homework with DONE. The listener and the event must be set before show, because the
 * sheet builds its rows for the event it was given.
 */
package app.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog.EventActionsSheet.EventAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EventActionsSheetTest {
    @Test
    fun openHomeworkOffersDoneFirstAndReportsTheTappedAction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // The false argument marks it as not done, which decides the first row.
        val homework = Homework("h1", null, null, "Essay", LocalDate.now(), null, false, null, null, null, null, null)
        var picked: Pair<RealmEvent, EventAction>? = null
        val sheet = EventActionsSheet()
        // Records the event and action of the last tap.
        sheet.setActionListener { event, action -> picked = event to action }
        sheet.showEvent(homework)
        sheet.show(activity.supportFragmentManager, "actions")
        activity.supportFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()

        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A RecyclerView adds child views only after measure and layout. A 1000 by 2000 area gives
        // all six rows room, so childCount covers every row.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.title).text.toString() }
        assertEquals(listOf("Not done", "Attachments", "Share", "Archive", "Edit", "Delete"), titles)

        list.getChildAt(0).performClick()
        // The first row reports DONE with the very homework instance passed to showEvent.
        assertEquals(homework to EventAction.DONE, picked)
    }
}
