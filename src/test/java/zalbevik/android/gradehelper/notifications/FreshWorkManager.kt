package zalbevik.android.gradehelper.notifications

import androidx.work.impl.WorkManagerImpl

/**
 * WorkManager keeps its instance in static fields, which outlive a test's Application under Robolectric: workers
 * enqueued by a later test would run against an earlier test's app and data. Tests that run workers clear them
 * first, so WorkManager starts again from the current MyApplication's configuration.
 */
fun freshWorkManager() {
    listOf("sDelegatedInstance", "sDefaultInstance").forEach {
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
}
