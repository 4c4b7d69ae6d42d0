/*
 * Checks the holidays screen of the selected planner, using one stored holiday. The holiday
 * appears as a row, and tapping the row starts CommitActivity with entity_type 9 and the holiday's
 * id. Pressing the row's action view deletes it from both the list and the repository.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.activity.HolidayManagerActivity
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication

/** The holidays screen lists the planner's holidays, opens one in the editor and deletes one. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HolidayManagerTest {
    private val app: MyApplication by lazy { startApp() }


    @Test
    fun holidaysAreListedOpenedAndDeleted() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            // getHolidayId is the call that stores the holiday here; the screen later finds it by
            // planner "p1".
            app.holidayRepository.getHolidayId(Holiday("h1", planner, "Winter break", LocalDate.of(2026, 12, 21), LocalDate.of(2027, 1, 6), false))
        }
        val activity = Robolectric.buildActivity(HolidayManagerActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.holidayList)
        // Laying out the list binds row 0 so its views can be read and clicked.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Winter break", row.findViewById<TextView>(R.id.name).text)

        // Clicking a row only records the started intent; the editor activity itself is not
        // created.
        row.performClick()
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(CommitActivity::class.java.name, editor.component!!.className)
        assertEquals(9, editor.getIntExtra("entity_type", -1))
        assertEquals("h1", editor.getStringExtra("entity_id"))

        // The row's action view deletes the holiday. Both the adapter count and a repository query
        // confirm that it is gone.
        row.findViewById<View>(R.id.action).performClick()
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(emptyList<Holiday>(), runBlocking { app.holidayRepository.getHolidaysForPlanner("p1") })
    }
}
