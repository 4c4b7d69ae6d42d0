/*
 * Places the upcoming-class widget over the seeded timetable, with occurrence "o2" added for
 * tomorrow. The stored state must include o2 and report a total of 1. The list must show one row
 * per stored lesson. Clicking the third clickable view must open CommitActivity with entity type
 * 3.
 */
package zalbevik.android.gradehelper.widgets

import androidx.glance.appwidget.GlanceAppWidgetManager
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
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassInfo
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassReceiver
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassWidget
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingDataStore
import java.time.LocalDate

/** The upcoming-class widget lists the classes still to come (tomorrow's among them) and counts today's. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpcomingClassWidgetTest {
    @Test
    fun upcomingWidgetListsTheNextClasses() = runBlocking {
        val app = startApp()
        TimetableScreens.seed(app)
        val tomorrow = LocalDate.now().plusDays(1)
        // Tomorrow's occurrence stays in the upcoming list even after today's classes have ended.
        app.lessonOccurrenceRepository.insertLessonOccurrences(listOf(LessonOccurrence("o2", "l1", tomorrow, 0, 0, 600, 645, null, null, false, null)))

        val id = placeWidget(app, TimetableUpcomingClassReceiver::class.java)
        // Only the list's appearance is awaited, because its length depends on the time of day.
        waitFor { widgetList(app, id) != null }
        val glanceId = GlanceAppWidgetManager(app).getGlanceIds(TimetableUpcomingClassWidget::class.java).single()
        val data = (getAppWidgetState(app, TimetableUpcomingDataStore, glanceId) as TimetableUpcomingClassInfo.Available).currentData
        // Today's 08:00 class is listed only until it is over
        assertTrue(data.lessons.any { it.date == tomorrow && it.occurrenceId == "o2" })
        // total() is 1 here, while the number of stored lessons can vary.
        assertEquals(1, data.total())
        assertEquals(data.lessons.size, widgetList(app, id)!!.adapter.count)

        // The whole widget opens the timetable; top bar: reload, the lesson editor
        clickables(widgetView(app, id)!!)[2].performClick()
        // The click is handled on the main looper, so the test waits for the recorded start.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val editor = shadowOf(app).nextStartedActivity
        assertEquals(CommitActivity::class.java.name, editor.component!!.className)
        // 3 is the entity type that this button passes to the editor.
        assertEquals(3, editor.getIntExtra("entity_type", -1))
    }
}
