package premium

import android.content.Context
import kotlinx.coroutines.runBlocking
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * Premium state for callers outside a coroutine: what the app's store.PreferenceStore records
 * (owned purchases, active subscriptions, RevenueCat entitlements). Anything else is not premium.
 */
object PremiumManager {

    fun isPremium(context: Context): Boolean {
        val app = context.applicationContext as? MyApplication ?: return false
        return runBlocking { app.createGradeRepository().isPremium() }
    }
}
