package app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import zalbevik.android.gradehelper.R

/**
 * INTERIM, to be deleted when the first-commit NotificationScheduler (src/pending/java/app/notify/NotificationScheduler.kt)
 * moves in: its alarms target notifications.AlarmReceiver, whose NotificationFactory opens MainActivity, and neither
 * is in the build yet. Until then it holds the one member MyApplication calls at start, with the same channels.
 */
object NotificationScheduler {
    fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            manager?.createNotificationChannels(listOf(
                NotificationChannel(
                    "ch_agenda",
                    context.resources.getString(R.string.label_agenda),
                    NotificationManager.IMPORTANCE_HIGH
                ),
                NotificationChannel(
                    "ch_timetable",
                    context.resources.getString(R.string.label_timetable),
                    NotificationManager.IMPORTANCE_HIGH
                )
            ))
        }
    }
}
