/*
 * Creates a shared timetable as the owner, selects it, and opens
 * SubjectPickerBottomSheetDialogFragment in a bare themed activity. From the picker it adds a
 * subject through the commit sheet that the picker opens. Compose content is driven through the
 * semantics nodes that TimetableScreens.composeNodes finds: the node with SetText receives the new
 * name, and a tap by label commits it. The test waits until the picker lists the name, then checks
 * the shared timetable's stored subjects.
 */
package presentation.timetable.dialog

import zalbevik.android.gradehelper.idle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import timetable.TimetableScreens
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate

/** In the subject picker of a shared timetable, a new shared subject is stored in the shared timetable and listed. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SharedSubjectsTest {
    /**
     * Returns the sign-in Task unread, so the test goes on without waiting on it.
     */
    private fun signIn(token: String) = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))

    @Test
    fun subjectAddedToASharedTimetableIsStoredAndListed() {
        val app = startApp()
        TimetableScreens.seed(app)
        signIn("owner")
        val day = LocalDate.now()
        // The id returned by insertTimetable is the one selected and read back below; the !! fails
        // the test on null.
        val id = runBlocking { app.collaborativeRepository.insertTimetable(CollaborativeTimetable("", null, "Class 5b", 0, Timetable.Granularity.HOUR,
            8, null, Timetable.TimetableType.WEEKLY, null, null, 1, day, 0, mapOf(), 6, day, listOf(1))) }!!
        // Selecting the shared id points the picker at the shared timetable.
        app.timetableRepository.setSelectedTimetableId(id)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val picker = SubjectPickerBottomSheetDialogFragment()
        picker.show(activity.supportFragmentManager, "picker")
        idle()

        TimetableScreens.tapCompose(picker.requireView(), activity.getString(R.string.label_add_subject))
        // The add tap opens the commit sheet in the activity's fragment manager; single() asserts
        // exactly one.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<CollaborativeSubjectCommitBottomSheetDialogFragment>().single()
        // Searches anew on each call because the sheet's Compose content may not be composed yet;
        // waitFor polls until the text field exists.
        fun field() = TimetableScreens.composeNodes(sheet.requireView()).firstOrNull { SemanticsActions.SetText in it.config }
        TimetableScreens.waitFor { field() != null }
        // Invokes the SetText action directly, as typing Physics into the field would.
        field()!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Physics"))
        TimetableScreens.tapCompose(sheet.requireView(), activity.getString(R.string.collaborative_sync_subject_commit_button))

        // True when any node's Text holds an entry exactly equal to Physics.
        fun listed() = TimetableScreens.composeNodes(picker.requireView())
            .any { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Physics" } == true }
        TimetableScreens.waitFor { listed() }
        // Only names are compared, so the key under which the subject was stored does not matter.
        assertEquals(listOf("Physics"), runBlocking { app.collaborativeRepository.getTimetable(id) }!!.subjects.values.map { it.name })
        assertTrue(listed())
    }

    /** The in-memory Firestore and the sign-in outlive a test: the owner's shared timetables go, later tests start signed out. */
    @After
    fun cleanUp() {
        // Signed in as owner so that fetchTimetables returns that user's shared timetables for
        // deletion.
        signIn("owner")
        val timetables = (ApplicationProvider.getApplicationContext() as MyApplication).collaborativeRepository
        runBlocking { timetables.fetchTimetables().forEach { timetables.deleteTimetable(it.id) } }
        FirebaseAuth.getInstance().signOut()
    }
}
