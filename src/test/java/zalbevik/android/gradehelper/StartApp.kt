package zalbevik.android.gradehelper

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * MyApplication as Android starts it (with @LazyApplication(ON) on the test class), in a fresh process (see
 * freshProcess) when this test has not started it yet, INTERNET granted first: RevenueCat checks it when
 * MyApplication configures it, and Robolectric grants nothing at install.
 * Its ApplicationInfo gets the process name a device gives (the package name): Robolectric leaves it null once the
 * manifest's <application> holds a <meta-data> (it fills in only the package manager's copy), and WorkManager, which
 * compares the running process's name with it, then takes the app for a secondary process and runs no work.
 */
@Suppress("DEPRECATION")
fun startApp(): MyApplication {
    if (org.robolectric.RuntimeEnvironment.application == null) freshProcess()
    InstrumentationRegistry.getInstrumentation().uiAutomation
        .grantRuntimePermission("zalbevik.android.gradehelper", Manifest.permission.INTERNET)
    return ApplicationProvider.getApplicationContext<MyApplication>().apply {
        applicationInfo.processName = applicationInfo.processName ?: packageName
    }
}

/** The preferences a first start leaves once the wizard is done: setup completed, upgrade steps run up to this version. */
@Suppress("DEPRECATION")
fun setUpDone(app: MyApplication) {
    preferences.AppPreferences.getPreferences(app).edit().putBoolean("completed_first_setup", true)
        .putInt("UPDATE_LATEST_VERSION_CODE", app.packageManager.getPackageInfo(app.packageName, 0).versionCode).commit()
}

/**
 * MainActivity as a start after the first setup opens it (the wizard marked done), switched to the given screen;
 * the switch runs after MainActivity's 320 ms transition delay.
 */
fun startMain(screen: app.navigation.NavigationIdentifier): MainActivity {
    setUpDone(startApp())
    return org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        it.navigateTo(screen)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
    }
}

/**
 * Lets the app's background work (Realm writes, IO coroutines) finish and runs what it posted to the main looper: six
 * rounds, then more (at most about 3 s) while one of the app's worker threads is still running, as on a slow machine.
 */
fun idle() {
    var rounds = 0
    do {
        Thread.sleep(50)
        val busy = Thread.getAllStackTraces().keys.any { thread ->
            thread.state != Thread.State.WAITING && thread.state != Thread.State.TIMED_WAITING &&
                workerThreads.any { thread.name.startsWith(it) }
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    } while (++rounds < 6 || busy && rounds < 60)
}

/** The threads that the app's background work runs on: coroutines, Realm, Room and WorkManager, Glide, executors. */
private val workerThreads = listOf("DefaultDispatcher-worker", "Realm", "arch_disk_io", "WM.task", "glide-", "pool-")

/** Runs the main looper, letting other threads work meanwhile, until [done] holds (at most about 15 s, by the clock). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) { if (done()) return; org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20) }
    org.junit.Assert.assertTrue("timed out", done())
}

/** A finger's tap on [view] at ([x], [y]) in its own coordinates: down, then up 50 ms later. */
fun tap(view: android.view.View, x: Float, y: Float) {
    val t = android.os.SystemClock.uptimeMillis()
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
}

/** The account that Google's sign-in screen hands back to the app, as Play services would: an ID token with its claims. */
@Suppress("DEPRECATION")
fun googleAccount(email: String, vararg grantedScopes: String): com.google.android.gms.auth.api.signin.GoogleSignInAccount {
    val claims = java.util.Base64.getUrlEncoder().withoutPadding()
        .encodeToString("""{"sub":"${email.substringBefore('@')}","email":"$email"}""".toByteArray())
    return com.google.android.gms.auth.api.signin.GoogleSignInAccount.zab(
        """{"id":"1","tokenId":"h.$claims.s","email":"$email","expirationTime":"9999999999",""" +
            """"grantedScopes":[${grantedScopes.joinToString(",") { "\"$it\"" }}],"obfuscatedIdentifier":"1"}""")!!
}
