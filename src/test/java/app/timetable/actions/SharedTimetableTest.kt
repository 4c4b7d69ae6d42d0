package app.timetable.actions

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import billing.BillingDialog
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import java.time.LocalDate
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import presentation.timetable.dialog.InvitationBottomSheetFragment
import timetable.SettingsBottomSheetFragment
import timetable.TimetableFragment
import timetable.TimetableScreens
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp
import java.time.Duration

/**
 * The timetable tab's share action turns the timetable into a shared one and opens its invitation; a second user
 * accepts it and sees its lessons, leaves it; the owner deletes it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SharedTimetableTest {
    private fun signIn(token: String) = FirebaseAuth.getInstance()
        .signInWithCredential(GoogleAuthProvider.getCredential(token, null)).result.user.uid

    private fun settle() {
        TimetableScreens.idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        TimetableScreens.idle()
    }

    @Test
    fun sharedTimetableIsInvitedAcceptedLeftAndDeleted() {
        val app = startApp()
        TimetableScreens.seed(app)
        signIn("owner")
        settle()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val tab = TimetableFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        settle()

        tab.onOptionsItemSelected(RoboMenuItem(R.id.timetable_menu))
        settle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()
        assertTrue(tab.childFragmentManager.fragments.any { it is InvitationBottomSheetFragment })

        val shared = runBlocking { app.defaults.fetchTimetables() }.single()
        val code = runBlocking { app.defaults.createInvitation(shared.id) }!!
        signIn("member")
        runBlocking { app.defaults.acceptInvitation(code) }
        fun lessons() = runBlocking { app.defaults.getLessonsWithOccurrences().first() }.map { it.title }
        assertEquals(listOf("Maths"), lessons())

        val actions = SettingsBottomSheetFragment()
        activity.supportFragmentManager.beginTransaction().add(actions, "settings").commitNow()
        runBlocking { actions.runUpdateWithProgress(activity, shared) }
        settle()
        assertEquals(emptyList<Any>(), runBlocking { app.defaults.fetchTimetables() })

        signIn("owner")
        settle()
        assertEquals(listOf("Maths"), lessons())
        runBlocking { actions.runUpdateWithProgress(activity, app.defaults.fetchTimetables().single()) }
        settle()
        assertEquals(emptyList<Any>(), runBlocking { app.defaults.fetchTimetables() })
    }

    @Test
    fun freeUsersSecondSharedTimetableAsksForPremium() {
        val app = startApp()
        TimetableScreens.seed(app)
        signIn("owner")
        val day = LocalDate.now()
        runBlocking { app.defaults.insertTimetable(CollaborativeTimetable("", null, "Class 5b", 0, Timetable.Granularity.HOUR,
            8, null, Timetable.TimetableType.WEEKLY, null, null, 1, day, 0, mapOf(), 6, day, listOf(1))) }
        val controller = Robolectric.buildActivity(LimitHost::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val tab = TimetableFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        settle()

        tab.onOptionsItemSelected(RoboMenuItem(R.id.timetable_menu))
        settle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()

        assertTrue(activity.supportFragmentManager.fragments.any { it is BillingDialog })
        assertEquals(1, runBlocking { app.defaults.fetchTimetables() }.size)
        runBlocking { app.defaults.deleteTimetable(app.defaults.fetchTimetables().single().id) }
    }

    /** The sign-in and the in-memory Firestore outlive a test: later tests start signed out. */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** The app's activities that can show the premium sheet are BillingHosts, as MainActivity is. */
    class LimitHost : BillingHost()
}
