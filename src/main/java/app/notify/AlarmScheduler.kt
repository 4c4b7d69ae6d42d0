/*
 * nextRequestCode hands out codes from a counter kept in the app's preferences. schedule records
 * each code it uses in a string set keyed by the intent's action, and cancel reads that set back
 * to rebuild and cancel the matching PendingIntents, then drops the set. Because the codes
 * persist, cancel still finds alarms set before a process restart. The methods are synchronized,
 * so updates to the counter and the sets do not interleave.
 */
package app.notify

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.edit
import preferences.AppPreferences
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Sets and cancels the notification alarms on AlarmManager for NotificationScheduler. Each alarm
 * gets its own request code; the codes are kept per intent action, so cancel(intent) removes every
 * alarm set with that action, whatever its extras.
 */
object AlarmScheduler {
    private const val KEY_NEXT_CODE = "pref_alarm_scheduler_next_request_code"
    private const val KEY_CODES = "pref_alarm_scheduler_codes_"

    private fun flags() = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    @Synchronized
    fun nextRequestCode(context: Context): Int {
        val preferences = AppPreferences.getPreferences(context)
        val code = preferences.getInt(KEY_NEXT_CODE, 100)
        // Wraps from Int.MAX_VALUE back to 100 instead of overflowing. The first code ever handed
        // out is 100.
        preferences.edit { putInt(KEY_NEXT_CODE, if (code == Int.MAX_VALUE) 100 else code + 1) }
        return code
    }

    @Synchronized
    fun schedule(context: Context, intent: Intent, requestCode: Int, time: LocalDateTime) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags())
        val millis = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Before Android 12 an exact alarm needs no grant. From Android 12 on, without the
        // exact-alarm grant the inexact call is used, so scheduling does not throw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
        }
        val preferences = AppPreferences.getPreferences(context)
        val key = KEY_CODES + intent.action
        // Adding to a fresh set leaves the stored one unchanged, since getStringSet's result must
        // not be modified. A code already recorded stays a single entry.
        val codes = preferences.getStringSet(key, emptySet()).orEmpty() + requestCode.toString()
        preferences.edit { putStringSet(key, codes) }
    }

    @Synchronized
    fun cancel(context: Context, intent: Intent) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val preferences = AppPreferences.getPreferences(context)
        val key = KEY_CODES + intent.action
        preferences.getStringSet(key, emptySet()).orEmpty().forEach { code ->
            val pendingIntent = PendingIntent.getBroadcast(context, code.toInt(), intent, flags())
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        }
        preferences.edit { remove(key) }
    }
}
