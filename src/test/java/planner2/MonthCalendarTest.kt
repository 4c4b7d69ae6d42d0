/*
 * Stores two homeworks in the current month, one due today and one on another day. It then starts
 * MainActivity on the calendar tab and reads the titles of the list rows that are laid out. A day
 * cell in the calendar grid is found by its content description and clicked. The list must then
 * switch from today's events to that day's.
 */
package planner2

import zalbevik.android.gradehelper.startMain
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.NavigationIdentifier
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.Duration
import java.time.LocalDate

/** The month calendar lists the events of the day tapped in its grid. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MonthCalendarTest {
    private val app: MyApplication by lazy { startApp() }

    @Test
    fun tappedDayListsItsEvents() {
        val planner = Planner("p1", "School", null)
        val today = LocalDate.now()
        // The 10th of this month, or the 11th when today is the 10th, so it always differs from
        // today and stays in the shown month.
        val other = today.withDayOfMonth(if (today.dayOfMonth == 10) 11 else 10)
        // Each id doubles as its homework's title.
        fun homework(id: String, date: LocalDate) = Homework(id, planner, null, id, date, null, false, null, null, null, null, null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner); app.plannerRepository.setSelectedPlannerId("p1")
            app.eventRepository.insertItems(listOf(homework("Essay", today), homework("Poem", other)))
        }
        val activity = startMain(NavigationIdentifier.CALENDAR)
        val idle = { repeat(5) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun titles(): List<String> {
            // Measures and lays out the list by hand at 1080×2000 so its children exist; only rows
            // laid out count, and rows without a titleView are skipped.
            list.measure(0, 0); list.layout(0, 0, 1080, 2000)
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.titleView)?.text?.toString() }
        }
        assertEquals(true, titles().contains("Essay"))

        val days = ArrayList<View>()
        // LocalDate.toString() gives the ISO yyyy-MM-dd text, which the day views must carry as
        // content description; first() fails if none matches.
        activity.findViewById<View>(R.id.calendarView).findViewsWithText(days, other.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        days.first().performClick()
        idle()
        assertEquals(true, titles().contains("Poem"))
        assertEquals(false, titles().contains("Essay"))
    }
}
