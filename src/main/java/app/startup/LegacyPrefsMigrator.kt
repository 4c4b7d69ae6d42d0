/*
 * Carries settings from older preference keys into their current form. The legacy scheduling flag
 * and time go into NotificationSettings, and the old default-tab index becomes a stored navigation
 * identifier. Each step is skipped when its legacy key is missing.
 */
package app.startup

import android.content.Context
import android.content.SharedPreferences
import app.navigation.NavigationIdentifier
import app.notify.Category
import app.notify.NotificationSettings
import preferences.AppPreferences
import java.time.LocalTime
import java.time.format.DateTimeFormatter

object LegacyPrefsMigrator {
    fun migrate(context: Context) {
        val settings = NotificationSettings(context)
        val preferences = AppPreferences.getPreferences(context)

        // The legacy flag decides whether agenda notifications are on, while timetable
        // notifications are always switched off here.
        if (preferences.contains("NOTIFICATION_SCHEDULED")) {
            val useScheduler = preferences.getBoolean("NOTIFICATION_SCHEDULED", false)
            settings.setCategoryEnabled(Category.AGENDA, useScheduler)
            settings.setCategoryEnabled(Category.TIMETABLE, false)
        }

        val scheduledTimes = settings.getScheduledTimes()
        // Imports the old time only when no times are configured yet. A time that fails to parse
        // still saves the list as it was, for example empty.
        if (preferences.contains("NOTIFICATION_SCHEDULED_TIME") && scheduledTimes.size <= 0) {
            readScheduledTime(preferences)?.let(scheduledTimes::add)
            settings.setScheduledTimes(scheduledTimes)
        }

        tabFromIndex(preferences.getInt("pref_tab_default", -1))
            ?.takeIf { it != NavigationIdentifier.NONE }
            ?.let { saveDefaultTab(context, it) }
    }

    private fun readScheduledTime(preferences: SharedPreferences): LocalTime? {
        // A missing key gives "" and so fails to parse. "07:30:00" parses to 07:30, but "7:30"
        // fails the two-digit pattern and yields null.
        return preferences.getString("NOTIFICATION_SCHEDULED_TIME", "")?.let {
            try {
                LocalTime.parse(it, DateTimeFormatter.ofPattern("HH:mm:ss"))
            } catch (_: Exception) {
                null
            }
        }
    }

    private fun saveDefaultTab(context: Context, identifier: NavigationIdentifier) {
        AppPreferences.getPreferences(context).edit().apply {
            putInt("pref_default_navigation_identifier", identifier.code)
            apply()
        }
    }

    /**
     * Maps the old tab position. Indexes 6 to 8 and the -1 default for an absent key give null, so
     * no default tab is saved.
     */
    private fun tabFromIndex(index: Int): NavigationIdentifier? {
        return when (index) {
            0 -> NavigationIdentifier.GRADES
            1 -> NavigationIdentifier.SUBJECTS
            2 -> NavigationIdentifier.TIMETABLE
            3 -> NavigationIdentifier.CALENDAR
            4 -> NavigationIdentifier.AGENDA
            5 -> NavigationIdentifier.ATTENDANCE
            9 -> NavigationIdentifier.TEACHERS
            10 -> NavigationIdentifier.HOME
            else -> null
        }
    }
}
