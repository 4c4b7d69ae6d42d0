package zalbevik.android.gradehelper.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * INTERIM, to be deleted when the first-commit AlarmReceiver (src/pending/java/zalbevik/android/gradehelper/
 * notifications/) moves in: it needs the notification scheduler and factory, which are not in the build yet.
 * It stands only as the receiver class that app.startup.NotificationAlarmManager names when it cancels the
 * old app's alarm; no alarm targets it while it is in place, so it shows nothing.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
