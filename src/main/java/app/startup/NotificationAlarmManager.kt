/*
 * Turns off the notification alarm by cancelling the broadcast aimed at AlarmReceiver and removing
 * the stored last-notification time.
 */
package app.startup

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import preferences.AppPreferences
import zalbevik.android.gradehelper.notifications.AlarmReceiver

object NotificationAlarmManager {
    fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        // The PendingIntent must match the scheduled one, with the same receiver, action and
        // request code 0, or cancel finds nothing to remove.
        val pendingIntent = buildAlarmIntent(context)
        alarmManager?.cancel(pendingIntent)
        AppPreferences.getPreferences(context).edit().apply {
            remove("pref_notifications_last_notification_time")
            apply()
        }
    }

    private fun buildAlarmIntent(context: Context): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = "zalbevik.android.gradehelper.notifications.ACTION_TICK"
        }
        // Android 12 and later require an explicit mutability flag, and FLAG_UPDATE_CURRENT reuses
        // an existing matching PendingIntent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags)
    }
}
