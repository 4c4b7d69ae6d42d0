/*
 * Checks the combo widget with the seeded timetable plus one occurrence, "o2", of lesson "l1"
 * tomorrow. Its state in TimetableUpcomingDataStore must include o2, and its list must show one
 * row per stored lesson. Clicking its first clickable view must start MainActivity with the
 * timetable's navigation code.
 */
package zalbevik.android.gradehelper.widgets

import androidx.glance.appwidget.GlanceAppWidgetManager
import app.navigation.NavigationIdentifier
import androidx.glance.appwidget.state.getAppWidgetState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import timetable.TimetableScreens
import widgets.combo.timetable.TimetableComboWidget
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.widgets.combo.TimetableComboReceiver
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassInfo
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingDataStore
import java.time.LocalDate

/** The combo widget (TimetableComboWorker's state) lists the classes still to come and opens the timetable. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComboWidgetTest {
    @Test
    fun comboWidgetListsTheNextClasses() = runBlocking {
        val app = startApp()
        // The timetable is seeded before the extra occurrence is inserted.
        TimetableScreens.seed(app)
        val tomorrow = LocalDate.now().plusDays(1)
        // Tomorrow's occurrence keeps at least one upcoming class in the list, whatever the time
        // of day.
        app.lessonOccurrenceRepository.insertLessonOccurrences(listOf(LessonOccurrence("o2", "l1", tomorrow, 0, 0, 600, 645, null, null, false, null)))

        val id = placeWidget(app, TimetableComboReceiver::class.java)
        // The test waits only for the list to appear, because the number of rows depends on which
        // of today's classes are already over.
        waitFor { widgetList(app, id) != null }
        val glanceId = GlanceAppWidgetManager(app).getGlanceIds(TimetableComboWidget::class.java).single()
        // The combo widget keeps its state in the same store type that the upcoming-class widget
        // uses.
        val data = (getAppWidgetState(app, TimetableUpcomingDataStore, glanceId) as TimetableUpcomingClassInfo.Available).currentData
        assertTrue(data.lessons.any { it.date == tomorrow && it.occurrenceId == "o2" })
        // The list holds one row for each stored lesson.
        assertEquals(data.lessons.size, widgetList(app, id)!!.adapter.count)

        // Index 0 is the first view with a click listener in layout order.
        clickables(widgetView(app, id)!!)[0].performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // MainActivity is told through this extra which screen to open.
        assertEquals(NavigationIdentifier.TIMETABLE.code, opened.getIntExtra("k_override_identifier", -1))
    }
}
