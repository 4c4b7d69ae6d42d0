/*
 * Starts the app through the manifest's launch intent and follows each activity it starts,
 * checking the routing. A fresh start goes to SetupActivity, and the wizard stores the planner and
 * terms, then opens MainActivity. A start after setup opens MainActivity directly, where the
 * drawer, back and the add menu are exercised. An upgrade from stored version 40 runs its steps
 * once. Every launch and click is followed by advancing the main looper, so posted work has run
 * before the assertions.
 */
package zalbevik.android.gradehelper

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import app.navigation.NavigationIdentifier
import app.notify.NotificationSettings
import app.subjects.Subject as OldSubject
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.datepicker.MaterialDatePicker
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import preferences.AppPreferences
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.setup.SetupActivity
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * The app started as Android starts it: MyApplication from the manifest, then the manifest's launcher activity.
 * With -Dscreenshot=true the first screen of a second start is saved to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * JUnit makes a new instance per test, so each test first touches this inside its own run and
     * gets a freshly started app. POST_NOTIFICATIONS is granted so that the wizard's permission
     * page finds it already granted.
     */
    private val app: MyApplication by lazy {
        startApp().also { shadowOf(it).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) }
    }

    /**
     * Inside this class, calls to idle() reach this member, not the package-level one: it advances
     * the main looper's clock by ms (400 by default) and runs what falls due, without waiting for
     * worker threads.
     */
    private fun idle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /** The launcher activity named in the manifest, started with the launch intent. */
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class is loaded by name, so whichever activity the manifest names is the one built;
        // the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // visible() attaches the window so views get laid out and can take clicks and be drawn.
        return Robolectric.buildActivity(cls, intent).setup().visible().get().also { idle() }
    }

    /** A start after the first setup: a planner is stored and the wizard was completed. */
    private fun secondStart(): MainActivity {
        runBlocking { app.plannerRepository.insertPlanner(Planner("p1", "School", null)) }
        setUpDone(app)
        return launch() as MainActivity
    }

    /**
     * Takes the next start queued by from, asserts its class, and builds that activity with the
     * same intent, as the system would.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity!!
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().visible().get().also { idle() }
    }

    /**
     * assertTrue makes a click on a view with no click listener fail the test, because
     * performClick then returns false.
     */
    private fun View.click() = assertTrue(performClick()).also { idle() }

    /**
     * Depth-first search for the first TextView whose text matches exactly; it returns null when
     * none does.
     */
    private fun findText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * The picker is found by the tag it was shown under and confirmed without changing its
     * preselected date, which the wizard test later expects to be today.
     */
    private fun pickToday(activity: AppCompatActivity, tag: String) {
        val picker = activity.supportFragmentManager.findFragmentByTag(tag) as MaterialDatePicker<*>
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).click()
    }

    /** Opens the term row's editor, types the name, picks today as start and end and saves. */
    private fun editTerm(setup: SetupActivity, row: String, name: String) {
        // The label's parent is the clickable row, so that is what gets clicked.
        findText(setup.window.decorView, row)!!.let { (it.parent as View).click() }
        // The editor is taken to be the latest dialog shown, which is the one this click opened.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.findViewById<EditText>(R.id.dialog_term_name).setText(name)
        dialog.findViewById<View>(R.id.dialog_term_start_date_wrapper).click()
        pickToday(setup, "dpd_start")
        dialog.findViewById<View>(R.id.dialog_term_end_date_wrapper).click()
        pickToday(setup, "dpd_end")
        dialog.getActionButton(WhichButton.POSITIVE).click()
    }

    private fun fab(activity: Activity) = activity.findViewById<View>(R.id.fab).click()

    /**
     * The class of the fragment now in container_content; !! fails if the container is empty.
     */
    private fun content(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container_content)!!.javaClass

    @Test
    fun freshStartRoutesToTheSetupWizard() {
        // On a fresh start the launcher activity finishes itself and starts SetupActivity, which
        // follow() asserts.
        val first = launch()
        assertTrue(first.isFinishing)
        follow(first, SetupActivity::class.java)
    }

    @Test
    fun theWizardSavesThePlannerAndTermsThenOpensMain() {
        val setup = follow(launch(), SetupActivity::class.java)
        fab(setup)                                                   // welcome
        setup.findViewById<View>(R.id.defaultButton).click()         // fork: set up terms
        editTerm(setup, "1st " + setup.getString(R.string.period), "Autumn")
        editTerm(setup, "2nd " + setup.getString(R.string.period), "")   // an empty name is kept empty
        fab(setup)                                                   // terms
        fab(setup)                                                   // notifications
        fab(setup)                                                   // permissions (granted)
        fab(setup)                                                   // complete
        // Runs at most 100 rounds of 20 ms real sleep plus 50 ms of looper time, and does nothing
        // once the wizard is finishing.
        repeat(100) { if (!setup.isFinishing) { Thread.sleep(20); idle(50) } } // the Realm writes run on their own thread

        runBlocking {
            val planner = app.plannerRepository.getAllPlanners().single()
            // Sorted by id to get a fixed order; the assertion expects the Autumn term first.
            val terms = app.termRepository.getAllTerms().filter { it.planner?.id == planner.id }.sortedBy { it.id }
            assertEquals(listOf("Autumn", ""), terms.map { it.name })
            // The start date was confirmed unchanged in the picker, so it is the picker's
            // preselected date.
            assertEquals(LocalDate.now(), terms[0].start_on)
        }
        assertTrue(AppPreferences.getPreferences(app).getBoolean("completed_first_setup", false))
        // follow() asserts that the finished wizard started MainActivity.
        assertFalse(follow(setup, MainActivity::class.java).isFinishing)
    }

    @Test
    fun theDrawerSwitchesScreensTheTitleFollowsAndBackReturns() {
        val main = secondStart()
        val drawer = main.findViewById<View>(R.id.navigation_drawer)
        // The drawer item's label is found by the screen title, and its parent row is clicked.
        findText(drawer, main.getString(NavigationIdentifier.ATTENDANCE.titleRes))!!.let { (it.parent as View).click() }
        assertEquals(AttendanceFragment::class.java, content(main))
        assertEquals(main.getString(NavigationIdentifier.ATTENDANCE.titleRes), main.supportActionBar!!.title)

        // Back closes a drawer still open first (under Robolectric its close animation may not end), then returns.
        val drawerLayout = main.findViewById<View>(R.id.toolbar).rootView.let { findDrawer(it) }!!
        // Back while the drawer is open closes only the drawer, so it is pressed once more below.
        @Suppress("DEPRECATION")
        if (drawerLayout.isDrawerOpen(Gravity.START)) { main.onBackPressed(); idle(1000) }
        drawerLayout.closeDrawer(Gravity.START, false)               // its close animation does not end here
        // With the drawer closed, back leaves the attendance screen for the home screen, whose
        // title is restored as well.
        @Suppress("DEPRECATION") main.onBackPressed(); idle(1000)
        assertEquals(TimetableFragment::class.java, content(main))
        assertEquals(main.getString(NavigationIdentifier.HOME.titleRes), main.supportActionBar!!.title)
    }

    @Test
    fun theAddMenuOpensTheEditors() {
        val main = secondStart()
        main.findViewById<View>(R.id.fab_menu).findViewById<View>(R.id.addHomeworkButton).click()
        // The click starts an activity rather than swapping the content, so its intent is checked
        // without launching it.
        val editor = shadowOf(main).nextStartedActivity!!
        assertEquals(CommitActivity::class.java.name, editor.component!!.className)
        // The -1 default makes a missing extra fail, as well as a wrong value.
        assertEquals(4, editor.getIntExtra("entity_type", -1))
    }

    @Test
    fun anUpgradeRunsEachStepOnceAndOldPlannerFilesSkipTheWizard() {
        val prefs = AppPreferences.getPreferences(app)
        // Version 40's data: its preferences, a subject without terms and its planner file
        prefs.edit().putInt("UPDATE_LATEST_VERSION_CODE", 40).putInt("pref_tab_default", 5)
            .putBoolean("NOTIFICATION_SCHEDULED", true).putLong("pref_notifications_last_notification_time", 1L)
            .putStringSet("subjects", setOf("Maths")).commit()
        // Only the existence of a file at the old database path matters here; it is left empty.
        app.getDatabasePath("zalbevik.school.db").apply { parentFile!!.mkdirs(); writeText("") }

        // The manifest's version (260) runs steps 41, 44, 126, 197 and 260: the step of version 260 finds the old
        // planner file and counts the first setup as done
        assertFalse(launch().isFinishing)
        // The stored version has moved from 40 to the manifest's.
        assertEquals(260, prefs.getInt("UPDATE_LATEST_VERSION_CODE", 0))
        assertTrue(NotificationSettings(app).isConfigured())                                               // 41
        assertEquals(2, OldSubject(app, "Maths").termCount())                                              // 44
        assertEquals(NavigationIdentifier.ATTENDANCE.code, prefs.getInt("pref_default_navigation_identifier", -1)) // 126
        assertFalse(prefs.contains("pref_notifications_last_notification_time"))                           // 197

        // A later start runs none
        prefs.edit().putInt("pref_tab_default", 4).putLong("pref_notifications_last_notification_time", 1L).commit()
        // The stored version is now current, so this launch runs no upgrade step.
        assertFalse(launch().isFinishing)
        // The tab value 4 written above is ignored: the identifier is unchanged, so step 126 did
        // not run again.
        assertEquals(NavigationIdentifier.ATTENDANCE.code, prefs.getInt("pref_default_navigation_identifier", -1))
        // The key written again survives, so step 197 did not run again.
        assertTrue(prefs.contains("pref_notifications_last_notification_time"))
    }

    @Test
    fun aSecondStartSkipsTheWizard() {
        val main = secondStart()
        assertFalse(main.isFinishing)
        // Null means MainActivity started nothing, so there was no redirect to the wizard.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(TimetableFragment::class.java, content(main))
        assertEquals(main.getString(NavigationIdentifier.HOME.titleRes), main.supportActionBar!!.title)
        // Set with -Dscreenshot=true on the test JVM; other runs skip the drawing.
        if (System.getProperty("screenshot") == "true") screenshot(main)
    }

    /**
     * Depth-first search for the first DrawerLayout under v.
     */
    private fun findDrawer(v: View): DrawerLayout? = when (v) {
        is DrawerLayout -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findDrawer(v.getChildAt(it)) }
        else -> null
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        // The bitmap matches the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Under GraphicsMode NATIVE this drawing produces real pixels.
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs creates target/screens if it
        // is missing.
        val file = File("target/screens/start.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value 100 does not change the output; use() closes the
        // stream.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
