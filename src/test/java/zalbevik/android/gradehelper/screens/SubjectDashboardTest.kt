package zalbevik.android.gradehelper.screens

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import app.data.Grade
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.SubjectActivity
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale

/** The subject dashboard shows the term's averages on the chosen grading system and keeps a target grade. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SubjectDashboardTest {
    private val app: MyApplication by lazy { startApp() }

    private fun idle() = repeat(6) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun dashboardShowsAveragesAndKeepsATarget() {
        val planner = Planner("p1", "School", null)
        val autumn = Term(1, planner, "Autumn", LocalDate.now().minusMonths(2), LocalDate.now().plusMonths(1))
        val maths = Subject("s1", planner, listOf(autumn), null, emptyMap(), "Maths", 0xFF3366, null, null, null)
        runBlocking {
            MyApplication.setHelper(GradeScale.forIdentifier("system_10points_asc"))
            app.store.insertPlanner(planner)
            app.store.setSelectedPlannerId("p1")
            app.repo.insertTerms(listOf(autumn))
            app.sync.insertSubject(maths)
            app.billing.insertGradeList(listOf(
                Grade("g1", planner, maths, autumn, 80.0, 1.0, Grade.GradeKind.WRITTEN, null, LocalDate.now(), null),
                Grade("g2", planner, maths, autumn, 60.0, 1.0, Grade.GradeKind.ORAL, null, LocalDate.now(), null)))
        }
        val intent = Intent(app, SubjectActivity::class.java).putExtra("key_subject", "s1").putExtra("key_term", 1L)
        val activity = Robolectric.buildActivity(SubjectActivity::class.java, intent).setup().get()
        idle()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("7", "8", "6"), listOf(text(R.id.tv_average), text(R.id.tv_written_average), text(R.id.tv_oral_average)))

        activity.findViewById<android.view.View>(R.id.btnAddYourAverage).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getCustomView().findViewById<EditText>(R.id.editTextInput).setText("9")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals("9", text(R.id.tvYourObjective))
        assertEquals(90.0, runBlocking { app.sync.getAllSubjects() }.single().targets!![1L]!!.value!!, 0.0)
    }
}
