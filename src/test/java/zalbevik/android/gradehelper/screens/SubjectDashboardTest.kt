/*
 * Builds a planner and a term that covers today, makes a subject through the subject editor,
 * stores two grades, and opens SubjectActivity for that subject and term. It then checks the
 * averages as shown on the 10-point grading system, sets a target through the dialog, and checks
 * that the target is stored and shown again after the screen is rebuilt. The grading helper is set
 * before any screen opens, so every value shown is converted by it.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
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
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale

/** The subject dashboard of a subject made in the editor shows the term's averages on the chosen grading system and keeps a target grade. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SubjectDashboardTest {
    private val app: MyApplication by lazy { startApp() }


    @Test
    fun dashboardShowsAveragesAndKeepsATarget() {
        val planner = Planner("p1", "School", null)
        // The term runs from two months ago to one month ahead, so grades dated today fall inside
        // it.
        val autumn = Term(1, planner, "Autumn", LocalDate.now().minusMonths(2), LocalDate.now().plusMonths(1))
        runBlocking {
            // The grading helper is set for the whole application, so the later screens display on
            // this scale.
            MyApplication.setHelper(GradeScale.forIdentifier("system_10points_asc"))
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            app.termRepository.insertTerms(listOf(autumn))
        }
        // The subject is made in the subject editor, which stores it without targets
        val editor = Robolectric.buildActivity(CommitActivity::class.java,
            Intent(app, CommitActivity::class.java).putExtra("entity_type", 2)).setup().get()
        idle()
        editor.findViewById<EditText>(R.id.subject_name_input).setText("Maths")
        // Saving the editor stores the subject, which is then read back rather than built by hand.
        editor.findViewById<android.view.View>(R.id.button).performClick() // save
        idle()
        // single() fails if the editor stored no subject or more than one.
        val maths = runBlocking { app.subjectRepository.getAllSubjects() }.single()
        runBlocking {
            // Both grades have weight 1.0 and are stored on a 0–100 scale: 80 written and 60 oral.
            app.gradeRepository.insertGradeList(listOf(
                Grade("g1", planner, maths, autumn, 80.0, 1.0, Grade.GradeKind.WRITTEN, null, LocalDate.now(), null),
                Grade("g2", planner, maths, autumn, 60.0, 1.0, Grade.GradeKind.ORAL, null, LocalDate.now(), null)))
        }
        // key_term 1L matches the id of the autumn term inserted above.
        val intent = Intent(app, SubjectActivity::class.java).putExtra("key_subject", maths.id).putExtra("key_term", 1L)
        val activity = Robolectric.buildActivity(SubjectActivity::class.java, intent).setup().get()
        idle()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // Worked through: the written grade 80 shows as "8", the oral grade 60 as "6", and their
        // equal-weight mean of 70 shows as "7".
        assertEquals(listOf("7", "8", "6"), listOf(text(R.id.tv_average), text(R.id.tv_written_average), text(R.id.tv_oral_average)))

        activity.findViewById<android.view.View>(R.id.btnAddYourAverage).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getCustomView().findViewById<EditText>(R.id.editTextInput).setText("9")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals("9", text(R.id.tvYourObjective))
        // The entered "9" is stored as 90.0 in the targets map under term id 1, on the same 0–100
        // scale as the grades; the comparison allows no tolerance.
        assertEquals(90.0, runBlocking { app.subjectRepository.getAllSubjects() }.single().targets!![1L]!!.value!!, 0.0)
        activity.finish()
        // A new activity built from the same intent must load the target from storage, not from
        // the old screen's views.
        val reopened = Robolectric.buildActivity(SubjectActivity::class.java, intent).setup().get()
        idle()
        assertEquals("9", reopened.findViewById<TextView>(R.id.tvYourObjective).text.toString())
    }
}
