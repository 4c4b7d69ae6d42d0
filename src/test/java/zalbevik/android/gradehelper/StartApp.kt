package zalbevik.android.gradehelper

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * MyApplication as Android starts it (with @LazyApplication(ON) on the test class), INTERNET granted first:
 * RevenueCat checks it when MyApplication configures it, and Robolectric grants nothing at install.
 * Android starts each app in a new process; Robolectric keeps static fields between the tests of one JVM, so the
 * first call of each test clears the app's process-wide singletons (the Realm manager would otherwise keep the
 * first test's files) and WorkManager's, as a new process would have them.
 */
fun startApp(): MyApplication {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    if (startedFor !== instrumentation) {
        startedFor = instrumentation
        zalbevik.android.gradehelper.notifications.freshWorkManager()
        singletons.forEach { (name, field) ->
            Class.forName(name).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
    InstrumentationRegistry.getInstrumentation().uiAutomation
        .grantRuntimePermission("zalbevik.android.gradehelper", Manifest.permission.INTERNET)
    return ApplicationProvider.getApplicationContext()
}

/**
 * MainActivity as a start after the first setup opens it (the wizard marked done), switched to the given screen;
 * the switch runs after MainActivity's 320 ms transition delay.
 */
fun startMain(screen: app.navigation.NavigationIdentifier): MainActivity {
    preferences.AppPreferences.getPreferences(startApp()).edit().putBoolean("completed_first_setup", true).commit()
    return org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        it.navigateTo(screen)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
    }
}

private var startedFor: Any? = null

private val singletons = listOf(
    "app.data.RealmManager" to "INSTANCE",
    "app.repository.AuthRepository" to "instance",
    "app.data.AppLifecycleObserver" to "instance",
    "billing.BillingRepository" to "instance",
    "zalbevik.android.gradehelper.data.disk.db.BillingDatabase" to "instance",
    "zalbevik.android.gradehelper.data.disk.db.FirebaseUserDatabase" to "instance",
    "store.PreferenceStore" to "instance",
    "cloud.CloudRepository" to "instance",
    "core.FeatureFlags" to "instance",
    "app.backend.ItemDataSource" to "instance",
)
