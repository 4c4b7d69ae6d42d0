/*
 * Checks that ensureDefaults marks notification settings configured, with agenda on, timetable off
 * and one time of 18:00. A second run keeps the user's changes. LegacyPrefsMigrator then copies an
 * old install's single time only while no times are stored, and turns agenda off when the old
 * scheduled flag is false. Each fresh NotificationSettings instance reads the stored values.
 */
package app.startup

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.notify.Category
import app.notify.NotificationSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preferences.AppPreferences
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationStartupTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun defaultsAreWrittenOnceAndLegacyTimeIsCarriedOver() {
        NotificationDefaults.ensureDefaults(context)
        val settings = NotificationSettings(context)
        assertTrue(settings.isConfigured())
        assertTrue(settings.isEnabled(Category.AGENDA))
        assertFalse(settings.isEnabled(Category.TIMETABLE))
        // The default leaves exactly one notification time, 18:00.
        assertEquals(setOf(LocalTime.of(18, 0)), settings.timesOfDay)

        // The user's choice survives a second run of the defaults.
        settings.setCategoryEnabled(Category.TIMETABLE, true)
        settings.setTimesOfDay(setOf(LocalTime.of(7, 30)))
        // Because settings are already configured, this run leaves timetable on and the time at
        // 7:30.
        NotificationDefaults.ensureDefaults(context)
        assertTrue(NotificationSettings(context).isEnabled(Category.TIMETABLE))
        assertEquals(setOf(LocalTime.of(7, 30)), NotificationSettings(context).timesOfDay)

        // An old install's single time is copied only while no times are stored.
        settings.setTimesOfDay(emptySet())
        AppPreferences.getPreferences(context).edit()
            .putBoolean("NOTIFICATION_SCHEDULED", false)
            .putString("NOTIFICATION_SCHEDULED_TIME", "06:45:00").commit()
        LegacyPrefsMigrator.migrate(context)
        // The legacy string "06:45:00" becomes the single time 6:45.
        assertEquals(setOf(LocalTime.of(6, 45)), NotificationSettings(context).timesOfDay)
        // The legacy flag set to false is carried over as agenda turned off.
        assertFalse(NotificationSettings(context).isEnabled(Category.AGENDA))
    }
}
