package zalbevik.android.gradehelper

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * MyApplication as Android starts it (with @LazyApplication(ON) on the test class), INTERNET granted first:
 * RevenueCat checks it when MyApplication configures it, and Robolectric grants nothing at install.
 */
fun startApp(): MyApplication {
    InstrumentationRegistry.getInstrumentation().uiAutomation
        .grantRuntimePermission("zalbevik.android.gradehelper", Manifest.permission.INTERNET)
    return ApplicationProvider.getApplicationContext()
}
