/*
 * Drives timetable properties screens in CommitActivity with data seeded by TimetableScreens. The
 * first test reaches the editor from the timetable menu's options dialog, renames the timetable,
 * and then reopens it with the same intent to delete it. The second test inserts a shared
 * timetable as one signed-in user, accepts its invitation as another, and leaves it from the
 * properties screen. cleanUp runs after each test and removes the owner's shared timetables and
 * signs out, because the in-memory Firestore and the sign-in outlive a test.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import zalbevik.android.gradehelper.idle
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import timetable.SettingsBottomSheetFragment
import timetable.TimetableFragment
import timetable.TimetableScreens
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.disk.db.FirebaseUserDatabase
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.data.model.FirebaseUser
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate

/**
 * A timetable's "Edit" in the timetable menu opens its properties (CommitActivity, type 8); a new name is
 * saved; delete removes it; a member of a shared timetable leaves it there.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimetableCommitFragmentTest {
    @Test
    fun propertiesFromTheTimetableMenuRenameAndDelete() {
        val app = startApp()
        // The test then works on timetable "t1" of planner "p1" from this seed.
        TimetableScreens.seed(app)
        // The theme is set on the activity before setup, so its views inflate with it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val tab = TimetableFragment()
        // commitNow attaches the fragment synchronously, so its child fragment manager can be used
        // straight away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        idle()
        // Selecting edit lessons is expected to add the SettingsBottomSheetFragment that is looked
        // up by tag below.
        tab.onOptionsItemSelected(RoboMenuItem(R.id.action_edit_lessons))
        idle()
        // The timetable's options, as its row's "⋮" in the sheet opens them.
        (tab.childFragmentManager.findFragmentByTag("SettingsBottomSheetFragment") as SettingsBottomSheetFragment)
            .showOptionsMenu(activity, runBlocking { app.timetableRepository.getTimetable("p1", "t1") }!!, {}, {})
        (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<View>(R.id.btn_edit).performClick()
        idle()
        // The intent is captured once; open() relaunches CommitActivity with this same intent for
        // both the rename and the delete.
        val intent = shadowOf(activity).nextStartedActivity
        // A non-empty name field shows that the timetable has loaded into the editor.
        fun open() = Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get()
            .also { a -> TimetableScreens.waitFor { a.findViewById<EditText>(R.id.et_name).text.isNotEmpty() } }

        val editor = open()
        editor.findViewById<EditText>(R.id.et_name).setText("Year 9")
        editor.findViewById<View>(R.id.button).performClick()
        // The save button finishes the activity, and the title is checked in the repository only
        // after that.
        TimetableScreens.waitFor { editor.isFinishing }
        assertTrue(editor.isFinishing)
        assertEquals("Year 9", runBlocking { app.timetableRepository.getTimetable("p1", "t1") }!!.title)

        val again = open()
        assertEquals("Year 9", again.findViewById<EditText>(R.id.et_name).text.toString())
        // Delete is reached by the button's text in the Compose content and then confirmed with
        // the dialog's positive button.
        TimetableScreens.tapCompose(again.window.decorView, again.getString(R.string.delete_timetable))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        TimetableScreens.waitFor { again.isFinishing }
        assertTrue(again.isFinishing)
        // After the delete the repository returns null for the timetable.
        assertNull(runBlocking { app.timetableRepository.getTimetable("p1", "t1") })
    }

    @Test
    fun aMemberLeavesASharedTimetableFromItsProperties() {
        val app = startApp()
        TimetableScreens.seed(app)
        // The task's result is read at once, so sign-in is expected to have completed by the time
        // signInWithCredential returns.
        val owner = signIn("owner").result.user.uid
        val day = LocalDate.now()
        // The timetable is inserted with an empty id, and the repository's returned id is used
        // from here on.
        val id = runBlocking { app.collaborativeRepository.insertTimetable(CollaborativeTimetable("", null, "Class 5b", 0, Timetable.Granularity.HOUR,
            8, null, Timetable.TimetableType.WEEKLY, null, null, 1, day, 0, mapOf(), 6, day, listOf(1))) }!!
        // The owner creates the invitation code, and after the switch to the second user that user
        // accepts it, so the properties screen is opened as a member.
        val code = runBlocking { app.collaborativeRepository.createInvitation(id) }!!
        val member = signIn("member").result.user.uid
        runBlocking { app.collaborativeRepository.acceptInvitation(code) }
        // Profiles known, as members' rows otherwise show a spinner that never stops (no profile reaches the stand-in).
        runBlocking { FirebaseUserDatabase.getDatabase(app).userDao().insertAll(listOf(FirebaseUser(owner, "Ann"), FirebaseUser(member, "Ben"))) }

        // entity_type 8 with entity_id opens the shared timetable's properties directly, without
        // going through the menu.
        val intent = Intent(app, CommitActivity::class.java).putExtras(bundleOf("entity_type" to 8, "entity_id" to id))
        val properties = Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get()
        idle()
        TimetableScreens.tapCompose(properties.window.decorView, properties.getString(R.string.leave_timetable))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        TimetableScreens.waitFor { properties.isFinishing }
        assertTrue(properties.isFinishing)
        // After leaving, the member's fetchTimetables returns nothing.
        assertEquals(emptyList<Any>(), runBlocking { app.collaborativeRepository.fetchTimetables() })
    }

    /**
     * The token string goes in as the Google ID token; the tests call it with "owner" and "member"
     * as the two users.
     */
    private fun signIn(token: String) = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))

    /** The in-memory Firestore and the sign-in outlive a test: the owner's shared timetables go, later tests start signed out. */
    @After
    fun cleanUp() {
        // Signing in as the owner first makes fetchTimetables list the owner's timetables, which
        // are deleted before signing out.
        signIn("owner")
        // The application is cast to MyApplication, since startApp has started it.
        val timetables = (ApplicationProvider.getApplicationContext() as MyApplication).collaborativeRepository
        runBlocking { timetables.fetchTimetables().forEach { timetables.deleteTimetable(it.id) } }
        FirebaseAuth.getInstance().signOut()
    }
}
