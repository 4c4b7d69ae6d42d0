package app.reminder.ui

import android.os.Looper
import app.notify.Category
import app.notify.NotificationSettings
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp

/** The reminder sheet says when agenda notifications are off; a custom reminder time asks an unpaid user for premium. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ReminderSettingsTest {
    @Test
    fun customTimeStaysPremium() {
        val app = startApp()
        NotificationSettings(app).setCategoryEnabled(Category.AGENDA, false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val idle = { repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        val sheet = ReminderSettingsFragment()
        sheet.show(activity.supportFragmentManager, "reminders"); idle()
        assertEquals(app.getString(R.string.notifications_off), sheet.requireView().findViewById<TextView>(R.id.durationText).text.toString())

        sheet.requireView().findViewById<android.view.View>(R.id.btnDuration).performClick()
        val fm = activity.supportFragmentManager
        repeat(40) { if (fm.findFragmentByTag("reminders") != null) idle() }
        assertEquals(true, fm.findFragmentByTag("BillingDialog")?.isAdded)
        assertNull(fm.findFragmentByTag(ReminderDateTimeDialogFragment::class.java.simpleName))
        assertNull(fm.findFragmentByTag("reminders"))
    }
}
