package zalbevik.android.gradehelper.notifications

import androidx.work.impl.WorkManagerImpl

/**
 * WorkManager keeps its instance in static fields, which outlive a test's Application under Robolectric: workers
 * enqueued by an earlier test (each saved event enqueues NotificationOneTimeSchedulerWorker) would go on running
 * against that test's app and data, and their rescheduling would take the place of this test's. Tests that run
 * workers cancel the earlier work and clear the fields first, so WorkManager starts again from the current
 * MyApplication's configuration.
 */
fun freshWorkManager() {
    if (WorkManagerImpl.isInitialized()) runCatching { WorkManagerImpl.getInstance()?.cancelAllWork()?.result?.get() }
    listOf("sDelegatedInstance", "sDefaultInstance").forEach {
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
}
