package zalbevik.android.gradehelper

import androidx.work.impl.WorkManagerImpl
import app.data.RealmManager

/**
 * On a device a new Application comes with a new process; under Robolectric the static fields of earlier tests
 * stay. Two of them reach the alarms that a test checks:
 * - WorkManager's instance: workers enqueued by an earlier test would go on running against that test's app and data.
 * - RealmManager's instance (one per process): it would hand this test's realm to the live data that earlier tests'
 *   view models still observe, and TimetableViewModel reschedules the notifications from every change it sees, with
 *   its own (earlier) Application. NotificationScheduler runs only the last of calls made within a second, so that
 *   pass, which sets its alarms on the earlier Application's AlarmManager, took the place of this test's.
 * startApp() cancels the earlier work and clears both before the app starts, as a new process would. Other tests met
 * the same: DriveBackupTest's workers came from an earlier Application's WorkManager, without its Drive worker factory,
 * and BillingDialogTest's purchase result went to FeatureFlags (one per process) of the earlier test's Application.
 */
fun freshProcess() {
    if (WorkManagerImpl.isInitialized()) runCatching { WorkManagerImpl.getInstance()?.cancelAllWork()?.result?.get() }
    listOf("sDelegatedInstance", "sDefaultInstance").forEach {
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
    RealmManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    core.FeatureFlags::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
