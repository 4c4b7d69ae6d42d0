/*
 * Fills in notification defaults only when NotificationSettings reports it is not yet configured:
 * the default schedule times, agenda notifications on and timetable notifications off.
 */
package app.startup

import android.content.Context
import app.notify.Category
import app.notify.NotificationSettings

object NotificationDefaults {
    fun ensureDefaults(context: Context) {
        val settings = NotificationSettings(context)
        if (!settings.isConfigured()) {
            settings.setScheduledTimes(NotificationSettings.defaultScheduledTimes())
            settings.setCategoryEnabled(Category.AGENDA, true)
            settings.setCategoryEnabled(Category.TIMETABLE, false)
        }
    }
}
