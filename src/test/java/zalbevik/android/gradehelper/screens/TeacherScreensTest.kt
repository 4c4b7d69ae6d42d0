/*
 * Saves a teacher in the selected planner, opens the main screen on the teachers tab, and checks
 * the row's text. It captures the intent that the row click starts and builds TeacherActivity from
 * it. After the star button is pressed, it reads the teacher back to check the favourite flag.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.startApp
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.NavigationIdentifier
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.teachers.TeacherActivity
import zalbevik.android.gradehelper.utilities.MyApplication

/** The teachers list shows a saved teacher; a tap opens the teacher, whose star marks a favourite. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TeacherScreensTest {
    private val app: MyApplication by lazy { startApp() }


    @Test
    fun listShowsSavedTeacherAndDetailMarksFavourite() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            // The teacher starts with isFavorite false, so a true value at the end shows that the
            // star set it.
            app.teacherRepository.insertTeacher(Teacher("t1", planner, "Ada", "Lovelace", false, null, null, emptyList()))
        }
        val main = startMain(NavigationIdentifier.TEACHERS)
        idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is laid out at a fixed size so the holder for row 0 exists.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The row shows the first and last names joined by a space.
        assertEquals("Ada Lovelace", row.findViewById<TextView>(R.id.nameText).text.toString())

        row.performClick()
        // Robolectric does not launch started activities, so the intent is taken here and the
        // detail screen is built from it, carrying its extras.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TeacherActivity::class.java.name, opened.component!!.className)
        val detail = Robolectric.buildActivity(TeacherActivity::class.java, opened).setup().get()
        idle()
        assertEquals("Ada Lovelace", detail.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title.toString())

        // Pressing the star writes the change; idle() lets that finish before the repository is
        // read.
        detail.findViewById<android.view.View>(R.id.fab).performClick()
        idle()
        // The teacher is read by planner id and teacher id.
        assertTrue(runBlocking { app.teacherRepository.getTeacher("p1", "t1") }!!.isFavorite)
    }
}
