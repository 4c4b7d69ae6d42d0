/*
 * Seeds a selected planner with three attendance records and opens the main screen on the
 * attendance destination, waiting for its list and header counters. It then long-presses a row,
 * confirms the dialog, and checks both the store and the delay counter.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idleUntil
import zalbevik.android.gradehelper.startApp
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Attendance
import app.data.Attendance.AttendanceStatus
import app.navigation.NavigationIdentifier
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.utilities.MyApplication

/** The attendance screen counts the planner's saved absences and delays, and deletes a record on a long press. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AttendanceScreenTest {
    /**
     * Lazy, so the app starts only when a test first reads it.
     */
    private val app: MyApplication by lazy { startApp() }


    @Test
    fun overviewCountsSavedAbsencesAndDeletesOnLongPress() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            // The day comes from the id's last digit: a1 falls on 1 October, a2 on 2 October and
            // a3, the delay, on 3 October, all at 9:00, which makes a3 the newest.
            for ((id, status) in listOf("a1" to AttendanceStatus.ABSENT, "a2" to AttendanceStatus.ABSENT, "a3" to AttendanceStatus.TARDY)) {
                app.attendanceRepository.insertAttendance(Attendance(id, planner, status, LocalDateTime.of(2026, 10, id.last().digitToInt(), 9, 0), false, null))
            }
        }
        val activity = startMain(NavigationIdentifier.ATTENDANCE)
        // The wait covers the delay header as well as the item count, so the assertions below
        // never read a header that has not been filled yet.
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 4 &&
            activity.findViewById<TextView>(R.id.header_delay_text).text.toString() == "1 of 14" }

        assertEquals("2 of 14", activity.findViewById<TextView>(R.id.header_absence_text).text.toString())
        assertEquals("1 of 14", activity.findViewById<TextView>(R.id.header_delay_text).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(4, list.adapter!!.itemCount) // the month's header and three records

        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        // Position 0 is the month header, so 1 is the first record.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.header_delay_text).text.toString() == "0 of 14" }

        // The newest record (the delay) heads the list and is the one deleted.
        assertEquals(listOf("a1", "a2"), runBlocking { app.attendanceRepository.getAllAttendance() }.map { it.id }.sorted())
        assertEquals("0 of 14", activity.findViewById<TextView>(R.id.header_delay_text).text.toString())
    }
}
