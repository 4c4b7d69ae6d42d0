/*
 * Checks that CommitActivity, started with entity_type 0 for a term and a subject, saves a grade
 * when the save button is pressed. Planner, term and subject are stored first, because the editor
 * looks them up through the term_id and subject_id extras. The stored grades are then read back to
 * confirm that exactly one grade was saved for subject "s1", with weight 100.0.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.startApp
import android.os.Looper
import android.widget.EditText
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import java.time.LocalDate
import java.time.LocalDateTime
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
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication

/** CommitActivity shows the grade editor for type 0, which saves the grade on the save button. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GradeEditorTest {
    private val app: MyApplication by lazy { startApp() }


    @Test
    fun addingAGradeSavesIt() {
        val planner = Planner("p1", "School", null)
        // Term id 1 must match the Long term_id extra put on the intent below.
        val term = Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            app.termRepository.insertTerms(listOf(term))
            app.subjectRepository.insertSubject(Subject("s1", planner, listOf(term), null, emptyMap(), "Maths", 0xFF3366, null, null,
                LocalDateTime.of(2026, 9, 2, 10, 0)))
        }
        // entity_type 0 selects the grade editor; term_id is passed as a Long (1L) and subject_id
        // as the subject's String id.
        val intent = Intent(app, CommitActivity::class.java)
            .putExtras(bundleOf("entity_type" to 0, "term_id" to 1L, "subject_id" to "s1"))
        val activity = Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get()
        idle()
        // The grade is typed as text; no weight is entered, so the 100.0 checked below is the
        // weight the editor saves by itself.
        activity.findViewById<EditText>(R.id.editGrade).setText("2")
        activity.findViewById<View>(R.id.button).performClick()
        idle()

        val grades = runBlocking { app.gradeRepository.getAllGrades() }
        // Mapping to subject ids also proves that exactly one grade exists, since the list must
        // equal a single "s1".
        assertEquals(listOf("s1"), grades.map { it.subject?.id })
        assertEquals(100.0, grades.single().weight, 0.0)
    }
}
