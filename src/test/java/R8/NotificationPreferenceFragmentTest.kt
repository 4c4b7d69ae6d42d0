/*
 * Drives the notification settings fragment inside a plain Robolectric activity and checks each
 * change in NotificationSettings, read through an instance over the same app, and, where the
 * fragment exposes LiveData, there too. The steps run in one test in a fixed order, because each
 * one picks up the dialog that was opened last, and the times step first writes the stored times
 * directly.
 */
package R8

import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.notify.Category
import app.notify.NotificationSettings
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.afollestad.materialdialogs.list.checkItems
import com.afollestad.materialdialogs.list.getRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp
import java.time.DayOfWeek
import java.time.LocalTime

/** The notification settings page changes the summary days and times, the class alert minutes, the categories, and opens the channels. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NotificationPreferenceFragmentTest {
    /**
     * Each picker call opens a new dialog, and ShadowDialog returns the one shown last, so this
     * must be called right after the picker opens.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun settingsChangeDaysTimesAlertMinutesCategoriesAndChannels() {
        val app = startApp()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, so the Material dialogs and preference views inflate with
        // the app's theme attributes.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val fragment = NotificationPreferenceFragment()
        // commitNow attaches the fragment at once, so its views exist before the pickers are
        // called.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        val settings = NotificationSettings(app)

        fragment.showDaysOfWeekPicker()
        // checkItems adds index 5 to whatever the picker already checks, and the expected result
        // is MONDAY through SATURDAY, the first six DayOfWeek entries.
        latestDialog().apply { checkItems(intArrayOf(5)); getActionButton(WhichButton.POSITIVE).performClick() }
        val days = DayOfWeek.entries.take(6).toSet()
        assertEquals(days, settings.daysOfWeek)
        assertEquals(days, fragment.selectedDaysOfWeek.value)

        settings.setTimesOfDay(setOf(LocalTime.of(7, 30), LocalTime.of(18, 0)))
        fragment.showTimesOfDayPicker()
        val times = latestDialog()
        val list = times.getRecyclerView().apply { measure(0, 0); layout(0, 0, 600, 1200) }
        // Row 0 adds a time; rows 1 and 2 are 07:30 and 18:00, each with a remove button.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.button).performClick()
        // The removal is applied through posted work, so the main looper is idled repeatedly, with
        // short sleeps, before the dialog is confirmed.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        times.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(setOf(LocalTime.of(7, 30)), settings.timesOfDay)

        fragment.showMaxMinutesPicker()
        // Index 3 in the minutes list must store 30 lead minutes and produce the matching summary
        // text.
        latestDialog().apply { checkItem(3); getActionButton(WhichButton.POSITIVE).performClick() }
        assertEquals(30L, settings.leadMinutes)
        assertEquals("30 minutes before", fragment.maxMinutesSummary.value)

        fragment.setTimetableEnabled(true)
        fragment.setAgendaEnabled(false)
        assertTrue(settings.isEnabled(Category.TIMETABLE) && !settings.isEnabled(Category.AGENDA))

        // Under Robolectric the started intent is only recorded, so the test can check that it
        // targets the timetable channel's system settings page.
        fragment.openTimetableChannelSettings()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, opened.action)
        assertEquals("ch_timetable", opened.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }
}
