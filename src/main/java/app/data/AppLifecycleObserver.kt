/*
 * Bridges app-wide lifecycle events to the database: when the app moves to the foreground or
 * background, it logs the change, calls application.createDatabase() and sends the matching
 * notification. Instances come only from obtain.
 */
package app.data

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import zalbevik.android.gradehelper.utilities.MyApplication

class AppLifecycleObserver private constructor(
    private val application: MyApplication
) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        Log.d("RealmAppLifecycle", "App in foreground")
        application.createDatabase()
            .onAppForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.d("RealmAppLifecycle", "App in background")
        application.createDatabase()
            .onAppBackground()
    }

    companion object {
        @Volatile
        private var instance: AppLifecycleObserver? = null

        fun obtain(application: MyApplication): AppLifecycleObserver {
            return instance ?: synchronized(this) {
                instance ?: AppLifecycleObserver(application).also {
                    instance = it
                }
            }
        }
    }
}
