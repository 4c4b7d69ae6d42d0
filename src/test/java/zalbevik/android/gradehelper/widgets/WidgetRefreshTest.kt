/*
 * Places an agenda widget with one homework in it and waits for MainActivity's first refresh to
 * finish. It then adds a reminder and stops MainActivity, and the widget must come to show the
 * reminder. It repeats this with CommitActivity: a homework inserted while the editor is open must
 * appear in the widget after the editor stops. The helpers shows() and refreshed() read the
 * widget's store and the state of the unique work "UniqueAgendaWorker".
 */
package zalbevik.android.gradehelper.widgets

import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.setUpDone
import zalbevik.android.gradehelper.widgets.agenda.AgendaInfo
import zalbevik.android.gradehelper.widgets.agenda.AgendaInfoStore
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidget
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidgetProvider
import java.time.LocalDate

/** Leaving MainActivity or CommitActivity has the widgets load what changed meanwhile. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetRefreshTest {
    @Test
    fun stoppingMainOrTheEditorRefreshesTheWidgets() = runBlocking {
        val app = startApp()
        val planner = Planner("p1", "School", null)
        app.plannerRepository.insertPlanner(planner)
        app.plannerRepository.setSelectedPlannerId("p1")
        val today = LocalDate.now()
        // The widget starts with only the Essay, so the later items can appear only through a
        // refresh.
        app.eventRepository.insertItems(listOf(Homework("h1", planner, null, "Essay", today, null, false, null, null, null, null, null)))
        val id = placeWidget(app, AgendaWidgetProvider::class.java)
        waitFor { widgetList(app, id) != null }
        val glanceId = GlanceAppWidgetManager(app).getGlanceIds(AgendaWidget::class.java).single()
        // The safe cast treats any state other than Available as not showing the title, so polling
        // does not throw.
        fun shows(title: String) = runBlocking {
            (getAppWidgetState(app, AgendaInfoStore, glanceId) as? AgendaInfo.Available)
                ?.currentData?.eventsByDate?.values?.flatten()?.any { it.title == title } == true
        }
        // MainActivity's start refreshes the widgets once (AppWidgetUpdateWatchDogWorker); wait for that run
        setUpDone(app)
        // setup() takes MainActivity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A refresh counts as finished when the unique work has at least one run and every run is
        // finished.
        fun refreshed() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UniqueAgendaWorker").get()
            .let { infos -> infos.isNotEmpty() && infos.all { it.state.isFinished } }
        // Waiting here keeps the start-up run from being taken as the refresh that follows the
        // stop.
        waitFor { refreshed() }

        // The reminder is inserted after the widget's last load, so only a refresh triggered by
        // stopping can show it.
        app.eventRepository.insertItems(listOf(Reminder("r1", planner, "Return books", today.plusDays(1), null, null, 0, false, null, null, null, null)))
        // Pausing and then stopping MainActivity triggers the widget refresh.
        main.pause().stop()
        waitFor { shows("Return books") }

        // The refresh that followed the stop must finish before the editor's turn, so the next
        // change is loaded by a separate run.
        waitFor { refreshed() }
        // The editor is opened with entity type 4 in its intent.
        val editor = Robolectric.buildActivity(CommitActivity::class.java,
            Intent(app, CommitActivity::class.java).putExtra("entity_type", 4)).setup()
        // The second homework is inserted while the editor is open, so only the editor's stop can
        // bring it into the widget.
        app.eventRepository.insertItems(listOf(Homework("h2", planner, null, "Lab report", today.plusDays(2), null, false, null, null, null, null, null)))
        editor.pause().stop()
        waitFor { shows("Lab report") }
    }
}
