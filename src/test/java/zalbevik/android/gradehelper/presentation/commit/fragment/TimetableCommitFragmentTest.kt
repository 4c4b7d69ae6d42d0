package zalbevik.android.gradehelper.presentation.commit.fragment

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import kotlinx.coroutines.runBlocking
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
import timetable.TimetableFragment
import timetable.TimetableScreens
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp

/** Job 20: a timetable's "Edit" in the timetable menu opens its properties (CommitActivity, type 8); a new name is saved; delete removes it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimetableCommitFragmentTest {
    @Test
    fun propertiesFromTheTimetableMenuRenameAndDelete() {
        val app = startApp()
        TimetableScreens.seed(app)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val tab = TimetableFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        TimetableScreens.idle()
        tab.onOptionsItemSelected(RoboMenuItem(R.id.action_edit_lessons))
        TimetableScreens.idle()
        TimetableScreens.tapCompose(tab.childFragmentManager.findFragmentByTag("SettingsBottomSheetFragment")!!.requireView(), "⋮")
        (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<View>(R.id.btn_edit).performClick()
        TimetableScreens.idle()
        val intent = shadowOf(activity).nextStartedActivity
        fun open() = Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get().also { TimetableScreens.idle() }

        val editor = open()
        editor.findViewById<EditText>(R.id.et_name).setText("Year 9")
        editor.findViewById<View>(R.id.button).performClick()
        TimetableScreens.idle()
        assertTrue(editor.isFinishing)
        assertEquals("Year 9", runBlocking { app.backup.getTimetable("p1", "t1") }!!.title)

        val again = open()
        assertEquals("Year 9", again.findViewById<EditText>(R.id.et_name).text.toString())
        TimetableScreens.tapCompose(again.window.decorView, again.getString(R.string.delete_timetable))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        TimetableScreens.idle()
        assertTrue(again.isFinishing)
        assertNull(runBlocking { app.backup.getTimetable("p1", "t1") })
    }
}
