package app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.RealmEvent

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

    /**
     * INTERIM: TimetableViewModel calls this on each change of the planner's content. The alarms are set by the
     * first-commit reschedule, which needs AlarmReceiver; until it moves in, no alarm is set here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun reschedule(context: Context, events: List<RealmEvent>, lessons: List<Lesson>, holidays: List<Holiday>) {}
}
