/*
 * Responds to a timezone change, a device clock change or boot completion by enqueuing
 * NotificationOneTimeSchedulerWorker, which is the step that reschedules notifications. All three
 * actions take the same path, and any other action is ignored.
 */
package zalbevik.android.gradehelper.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_TIMEZONE_CHANGED -> {
                Log.d(TAG, "Timezone changed")
                scheduleNotifications(context)
            }
            Intent.ACTION_TIME_CHANGED -> {
                Log.d(TAG, "Device time changed")
                scheduleNotifications(context)
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                Log.d(TAG, "Boot completed")
                scheduleNotifications(context)
            }
        }
    }

    private fun scheduleNotifications(context: Context) {
        NotificationOneTimeSchedulerWorker.enqueue(context)
    }

    companion object {
        /**
         * The class's simple name, used as the log tag for the three messages above.
         */
        private val TAG: String? = BootReceiver::class.simpleName
    }
}
