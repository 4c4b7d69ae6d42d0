/*
 * Places an agenda week widget for the selected planner "p1", which holds a homework due today and
 * a reminder three weeks later. The widget's stored state keeps both dates, while its list shows
 * only today's homework. Clicking the add button in the top bar starts AgendaWidgetAddActivity.
 * Each step waits on the main looper, because Glance renders the widget asynchronously.
 */
package zalbevik.android.gradehelper.widgets

import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.toKotlinLocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.widgets.agenda.AgendaWeekInfo
import zalbevik.android.gradehelper.widgets.agenda.AgendaWeekInfoStore
import zalbevik.android.gradehelper.widgets.agenda.AgendaWeekWidget
import zalbevik.android.gradehelper.widgets.agenda.AgendaWeekWidgetProvider
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidgetAddActivity
import java.time.LocalDate

/** The agenda week widget holds the stored weeks, lists the selected day (today) and its plus opens the add chooser. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgendaWeekWidgetTest {
    @Test
    fun weekWidgetShowsTheWeeksAndAdds() = runBlocking {
        val app = startApp()
        val planner = Planner("p1", "School", null)
        // The planner is also selected, because the widget loads the selected planner's events.
        app.plannerRepository.insertPlanner(planner)
        app.plannerRepository.setSelectedPlannerId("p1")
        val today = LocalDate.now()
        // One event is due today and one three weeks ahead; both dates appear in the stored weeks.
        app.eventRepository.insertItems(listOf(
            Homework("h1", planner, null, "Essay", today, null, false, null, null, null, null, null),
            Reminder("r1", planner, "Return books", today.plusWeeks(3), null, null, 0, false, null, null, null, null)))

        // Placing the widget starts Glance's session, which loads the state and draws it.
        val id = placeWidget(app, AgendaWeekWidgetProvider::class.java)
        // The list shows only the selected day, today, so a single row means the Essay has been
        // drawn.
        waitFor { widgetList(app, id)?.adapter?.count == 1 }
        val glanceId = GlanceAppWidgetManager(app).getGlanceIds(AgendaWeekWidget::class.java).single()
        // The state is read back through AgendaWeekInfoStore, and a state that is not Available
        // fails the cast.
        val week = (getAppWidgetState(app, AgendaWeekInfoStore, glanceId) as AgendaWeekInfo.Available).currentData
        // The stored keys are kotlinx dates, so the java.time dates are converted before
        // comparing.
        assertEquals(mapOf(today.toKotlinLocalDate() to listOf("Essay"), today.plusWeeks(3).toKotlinLocalDate() to listOf("Return books")),
            week.eventsByDate.mapValues { (_, events) -> events.map { it.title } })

        // Top bar: next week, reload, add
        clickables(widgetView(app, id)!!)[2].performClick()
        // The click is handled on the main looper, so the test waits until a start is recorded;
        // peek leaves it in place for the next line to take.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(AgendaWidgetAddActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
