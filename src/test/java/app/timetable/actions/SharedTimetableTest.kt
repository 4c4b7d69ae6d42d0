/*
 * Robolectric tests for shared timetables that drive the timetable tab, the settings sheet, the
 * invitation sheets and the collaborative repository inside a bare themed activity or the launcher
 * activity. Each test starts the app, seeds it through TimetableScreens, and then signs in,
 * switching between the owner and member accounts mid-test so that one repository acts for
 * whichever user is current. Steps that post work to the main looper are followed by settle()
 * before anything is asserted. The @After step runs after every test, whatever its outcome.
 */
package app.timetable.actions

import zalbevik.android.gradehelper.idle
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.collaborative.CollaborativeInvitations
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.robolectric.annotation.GraphicsMode
import presentation.timetable.dialog.CollaborativeTimetableHandleInvitationBottomSheetFragment
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.utilities.MyApplication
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
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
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
import zalbevik.android.gradehelper.setUpDone
import java.time.Duration

/**
 * The timetable tab's share action turns the timetable into a shared one and opens its invitation; a second user
 * accepts it and sees its lessons, leaves it; the owner deletes it. A free user's second one asks for premium; an
 * invitation link (from its QR code) opens the launcher activity's invitation sheet.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SharedTimetableTest {
    /**
     * Builds a Google credential from the token and reads the sign-in Task's result at once, so
     * the Task must already be complete; an unfinished Task makes getResult throw
     * IllegalStateException and fails the test.
     */
    private fun signIn(token: String) = FirebaseAuth.getInstance()
        .signInWithCredential(GoogleAuthProvider.getCredential(token, null)).result.user.uid

    /**
     * Idles, then advances the main looper clock by three seconds so delayed posts within that
     * window run, then idles again for work those posts released.
     */
    private fun settle() {
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idle()
    }

    /**
     * Owner path: the share menu item and its confirmation dialog turn the seeded timetable into a
     * shared one and show the invitation sheet.
     */
    @Test
    fun sharedTimetableIsInvitedAcceptedLeftAndDeleted() {
        val app = startApp()
        TimetableScreens.seed(app)
        signIn("owner")
        settle()
        // The theme is set on the not-yet-created activity because setup() runs onCreate, and
        // views inflated then need AppTheme's attributes.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val tab = TimetableFragment()
        // commitNow attaches the tab synchronously, so its options handler can be called directly
        // on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        settle()

        // A RoboMenuItem carrying the menu id stands in for tapping the action; the confirmation
        // dialog it opens is then accepted through its positive button.
        tab.onOptionsItemSelected(RoboMenuItem(R.id.timetable_menu))
        settle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()
        // The sheet is looked up in the tab's child fragment manager, where the tab shows it.
        assertTrue(tab.childFragmentManager.fragments.any { it is InvitationBottomSheetFragment })

        // single() fails unless exactly one shared timetable exists after the conversion.
        val shared = runBlocking { app.collaborativeRepository.fetchTimetables() }.single()
        val code = runBlocking { app.collaborativeRepository.createInvitation(shared.id) }!!
        signIn("member")
        runBlocking { app.collaborativeRepository.acceptInvitation(code) }
        // Each call collects only the first emission of the lesson flow, so a later call reflects
        // whoever is signed in at that moment.
        fun lessons() = runBlocking { app.collaborativeRepository.getLessonsWithOccurrences().first() }.map { it.title }
        assertEquals(listOf("Maths"), lessons())

        val actions = SettingsBottomSheetFragment()
        // Added by tag without a container, so the sheet has a host for runUpdateWithProgress
        // without being placed in the layout.
        activity.supportFragmentManager.beginTransaction().add(actions, "settings").commitNow()
        // Run while the member is signed in, the update leaves the timetable; the empty list below
        // shows it is gone from the member's view.
        runBlocking { actions.runUpdateWithProgress(activity, shared) }
        settle()
        assertEquals(emptyList<Any>(), runBlocking { app.collaborativeRepository.fetchTimetables() })

        // The owner still sees the lessons after the member left; the same update run as owner
        // then removes the timetable for everyone.
        signIn("owner")
        settle()
        assertEquals(listOf("Maths"), lessons())
        runBlocking { actions.runUpdateWithProgress(activity, app.collaborativeRepository.fetchTimetables().single()) }
        settle()
        assertEquals(emptyList<Any>(), runBlocking { app.collaborativeRepository.fetchTimetables() })
    }

    /** Signed out, the shared copy cannot be stored: the local timetable stays. */
    @Test
    fun aConversionThatCannotBeStoredKeepsTheLocalTimetable() {
        // No signIn precedes this conversion, and the previous test's @After signed out, so the
        // shared copy cannot be written.
        val app = startApp()
        TimetableScreens.seed(app)
        val owner = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        runBlocking { CollaborativeInvitations.convertTimetable(owner, owner.supportFragmentManager, app.timetableRepository.getTimetable("p1", "t1")!!) }
        settle()
        // The seeded timetable p1/t1 keeps its title "Main", and no shared timetable appears.
        assertEquals("Main", runBlocking { app.timetableRepository.getTimetable("p1", "t1") }?.title)
        assertEquals(emptyList<Any>(), runBlocking { app.collaborativeRepository.fetchTimetables() })
    }

    /** A timetable without lessons is shared too: the occurrence lookup gets no lesson ids. */
    @Test
    fun aTimetableWithoutLessonsIsShared() {
        val app = startApp()
        TimetableScreens.seed(app)
        // Lesson l1 is removed before conversion, so the timetable is shared with no lessons.
        runBlocking { app.lessonRepository.run { removeLesson(findLesson("t1", "l1")!!) } }
        signIn("owner")
        val owner = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val empty = runBlocking { app.timetableRepository.getTimetable("p1", "t1") }!!
        // Launched in the activity's lifecycleScope rather than blocked on; settle() drives the
        // coroutine to completion.
        owner.lifecycleScope.launch { CollaborativeInvitations.convertTimetable(owner, owner.supportFragmentManager, empty) }
        settle()
        // The shared copy's title is the copy string formatted with the local title "Main".
        assertEquals(listOf(owner.getString(R.string.collaborative_timetable_copy_timetable, "Main")),
            runBlocking { app.collaborativeRepository.fetchTimetables() }.map { it.title })
    }

    @Test
    fun freeUsersSecondSharedTimetableAsksForPremium() {
        val app = startApp()
        TimetableScreens.seed(app)
        signIn("owner")
        // One shared timetable is inserted directly, so the conversion through the tab is this
        // user's second.
        val day = LocalDate.now()
        runBlocking { app.collaborativeRepository.insertTimetable(CollaborativeTimetable("", null, "Class 5b", 0, Timetable.Granularity.HOUR,
            8, null, Timetable.TimetableType.WEEKLY, null, null, 1, day, 0, mapOf(), 6, day, listOf(1))) }
        // LimitHost is used because the premium sheet needs a BillingHost activity.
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

        // The premium sheet is shown on the activity, and the count stays at one: no second shared
        // timetable was created.
        assertTrue(activity.supportFragmentManager.fragments.any { it is BillingDialog })
        assertEquals(1, runBlocking { app.collaborativeRepository.fetchTimetables() }.size)
    }

    /** A member scans the owner's invitation QR code; its link opens the launcher activity's invitation sheet. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun invitationLinkOfTheQrCodeIsAcceptedInMainActivity() {
        val app = startApp()
        TimetableScreens.seed(app)
        signIn("owner")
        val owner = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        runBlocking { CollaborativeInvitations.convertTimetable(owner, owner.supportFragmentManager, app.timetableRepository.getTimetable("p1", "t1")!!) }
        settle()
        val invite = owner.supportFragmentManager.fragments.filterIsInstance<InvitationBottomSheetFragment>().single()
        TimetableScreens.tapCompose(invite.requireView(), owner.getString(R.string.invite_qr))
        settle()
        // The started activity is a chooser; the actual share intent travels in its EXTRA_INTENT
        // extra.
        val shared = shadowOf(owner).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Left open: closing a provider's stream needs java.io opened to Robolectric, which this build does not do.
        val qr = app.contentResolver.openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // getPixels fills a row-major ARGB array with stride equal to the width, the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // The hybrid binarizer thresholds the luminance before decoding; if no QR code is found,
        // decode throws and the test fails.
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text

        signIn("member")
        val open = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Checks that the manifest routes the decoded link to MainActivity before launching it
        // directly.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(open, 0)!!.activityInfo.name)
        setUpDone(app)
        // The view intent is MainActivity's launch intent, so the activity handles the link while
        // being set up; settle() lets the invitation sheet appear.
        val member = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        settle()
        val sheet = member.supportFragmentManager.fragments.filterIsInstance<CollaborativeTimetableHandleInvitationBottomSheetFragment>().single()
        // Tapping the join label accepts the invitation as the member, after which the owner's
        // lesson is visible.
        TimetableScreens.tapCompose(sheet.requireView(), member.getString(R.string.handle_invite_join_button_label))
        settle()
        assertEquals(listOf("Maths"), runBlocking { app.collaborativeRepository.getLessonsWithOccurrences().first() }.map { it.title })
    }

    /** The sign-in and the in-memory Firestore outlive a test: the owner's shared timetables go, later tests start signed out. */
    @After
    fun cleanUp() {
        // Signs in as owner because fetchTimetables lists the current user's shared timetables,
        // and these are the ones deleted.
        signIn("owner")
        // The repository comes from ApplicationProvider because this method has no app reference
        // of its own.
        val timetables = (ApplicationProvider.getApplicationContext() as MyApplication).collaborativeRepository
        runBlocking { timetables.fetchTimetables().forEach { timetables.deleteTimetable(it.id) } }
        // Signing out leaves the next test starting without a user.
        FirebaseAuth.getInstance().signOut()
    }

    /** The app's activities that can show the premium sheet are BillingHosts, as MainActivity is. */
    class LimitHost : BillingHost()
}
