/*
 * Places an agenda widget for planner "p1", which holds a homework due today and a reminder due
 * tomorrow, and checks its list rows and stored state. Ticking the homework's checkbox goes
 * through Glance's trampoline activity. That action marks the homework completed both in the
 * repository and in the widget's stored state. The add chooser's homework button is then checked
 * separately: it must open CommitActivity with entity type 4.
 */
package zalbevik.android.gradehelper.widgets

import android.view.View
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.widgets.agenda.AgendaInfo
import zalbevik.android.gradehelper.widgets.agenda.AgendaInfoStore
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidget
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidgetAddActivity
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidgetProvider
import java.time.LocalDate

/** The agenda widget lists the stored week, ticking an item stores it done, its add chooser opens the editor. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgendaWidgetTest {
    @Test
    fun agendaWidgetListsTicksAndAdds() = runBlocking {
        val app = startApp()
        val planner = Planner("p1", "School", null)
        app.plannerRepository.insertPlanner(planner)
        // The widget loads the selected planner's events, so p1 is selected before the widget is
        // placed.
        app.plannerRepository.setSelectedPlannerId("p1")
        val today = LocalDate.now()
        // The two events fall on two different days, so the list gets two date headers.
        app.eventRepository.insertItems(listOf(
            Homework("h1", planner, null, "Essay", today, null, false, null, null, null, null, null),
            Reminder("r1", planner, "Return books", today.plusDays(1), null, null, 0, false, null, null, null, null)))

        val id = placeWidget(app, AgendaWidgetProvider::class.java)
        // Today's header, Essay, tomorrow's header, Return books
        waitFor { widgetList(app, id)?.adapter?.count == 4 }
        // Exactly one Glance id exists, because only one widget was placed.
        val glanceId = GlanceAppWidgetManager(app).getGlanceIds(AgendaWidget::class.java).single()
        // The store is read again on each call, so later waits see updated state rather than a
        // snapshot.
        suspend fun stored() = (getAppWidgetState(app, AgendaInfoStore, glanceId) as AgendaInfo.Available).currentData.eventsByDate
        // Unlike the week widget, this state is keyed by java.time dates.
        assertEquals(mapOf(today to listOf("Essay"), today.plusDays(1) to listOf("Return books")),
            stored().mapValues { (_, events) -> events.map { it.title } })

        val list = widgetList(app, id)!!
        // The ListView creates its rows only after it has been measured and laid out.
        layOut(list)
        // The row opens the agenda; the checkbox inside it carries AgendaToggleAction
        clickables(list.getChildAt(1))[1].performClick()
        // The click only records a start of the trampoline activity; building that activity runs
        // the toggle action.
        launchStarted(app)
        // The action completes asynchronously, so the test polls the repository until completedOn
        // is set.
        waitFor { runBlocking { (app.eventRepository.findItem("p1", "h1") as Homework).completedOn != null } }
        // The widget's stored state catches up separately, and its single homework for today must
        // show completedOn as well.
        waitFor { runBlocking { (stored()[today]!!.single() as Homework).completedOn != null } }

        // The chooser is built on its own, apart from the widget.
        val chooser = Robolectric.buildActivity(AgendaWidgetAddActivity::class.java).setup().get()
        chooser.findViewById<View>(R.id.homework_button).performClick()
        val editor = shadowOf(chooser).nextStartedActivity
        assertEquals(CommitActivity::class.java.name, editor.component!!.className)
        // 4 is the entity type that the homework button passes to the editor.
        assertEquals(4, editor.getIntExtra("entity_type", -1))
    }
}
