/*
 * Places the timetable day widget over the seeded timetable. Today's stored entry must hold only
 * "Maths", and tomorrow's entry must exist and be empty. The widget's next-day arrow must then
 * replace the list with a view that has no ListView.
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import timetable.TimetableScreens
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.widgets.day.TimetableDayInfo
import zalbevik.android.gradehelper.widgets.day.TimetableDayInfoStore
import zalbevik.android.gradehelper.widgets.day.TimetableDayWidget
import zalbevik.android.gradehelper.widgets.timetable.TimetableWidgetProvider
import java.time.LocalDate

/** The timetable day widget lists today's stored lessons; its arrow moves to tomorrow, which has none. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TimetableDayWidgetTest {
    @Test
    fun dayWidgetListsTodaysLessons() = runBlocking {
        val app = startApp()
        // The seed fills the timetable that the widget reads.
        TimetableScreens.seed(app)

        val id = placeWidget(app, TimetableWidgetProvider::class.java)
        // One row, today's single lesson.
        waitFor { widgetList(app, id)?.adapter?.count == 1 }
        val glanceId = GlanceAppWidgetManager(app).getGlanceIds(TimetableDayWidget::class.java).single()
        // The stored lessons are keyed by kotlinx dates.
        val days = (getAppWidgetState(app, TimetableDayInfoStore, glanceId) as TimetableDayInfo.Available).currentData.lessons
        val today = LocalDate.now()
        assertEquals(listOf("Maths"), days[today.toKotlinLocalDate()]!!.map { it.lesson.title })
        // The !! makes the test fail if tomorrow has no entry at all; an empty list is what is
        // expected.
        assertEquals(emptyList<String>(), days[today.plusDays(1).toKotlinLocalDate()]!!.map { it.lesson.title })

        // Top bar: previous day, next day
        clickables(widgetView(app, id)!!)[1].performClick()
        // An empty day is drawn without a list, so the test waits for a widget view that contains
        // no ListView.
        waitFor { widgetView(app, id) != null && widgetList(app, id) == null }
    }
}
