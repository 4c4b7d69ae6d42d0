package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.startApp
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.commitNow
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
import planner2.ContentBinding
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication

/** The editor host (ContentBinding) shows the grade editor for type 0, which saves the grade on the save action. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GradeEditorTest {
    private val app: MyApplication by lazy { startApp() }

    private fun idle() = repeat(5) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun addingAGradeSavesIt() {
        val planner = Planner("p1", "School", null)
        val term = Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))
        runBlocking {
            app.store.insertPlanner(planner)
            app.store.setSelectedPlannerId("p1")
            app.repo.insertTerms(listOf(term))
            app.sync.insertSubject(Subject("s1", planner, listOf(term), null, emptyMap(), "Maths", 0xFF3366, null, null,
                LocalDateTime.of(2026, 9, 2, 10, 0)))
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.commitNow {
            add(android.R.id.content, ContentBinding::class.java,
                bundleOf("arg_entity_type" to 0, "arg_entity_extras" to bundleOf("term_id" to 1L, "subject_id" to "s1")))
        }
        idle()
        activity.findViewById<EditText>(R.id.editGrade).setText("2")
        activity.supportFragmentManager.setFragmentResult("action_key", bundleOf("action" to 0, "close_activity" to false))
        idle()

        val grades = runBlocking { app.billing.getAllGrades() }
        assertEquals(listOf("s1"), grades.map { it.subject?.id })
        assertEquals(100.0, grades.single().weight, 0.0)
    }
}
