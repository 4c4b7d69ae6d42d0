/*
 * Keeps the billing dialog's chosen period and whether subscription offers are shown, exposing
 * both as read-only state flows for observers. The selection starts on LIFETIME until
 * selectBilling replaces it. applyRemoteConfig sets the offer flag from remote config.
 */
package billing

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import app.remoteconfig.getValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BillingDialogViewModel(application: Application) : AndroidViewModel(application) {
    enum class BillingPeriod {
        MONTHLY,
        YEARLY,
        LIFETIME
    }

    private val selection = MutableStateFlow(BillingPeriod.LIFETIME)

    private val offerEnabled = MutableStateFlow(false)

    /**
     * Price strings are plain mutable fields, null until a caller sets them, and changing them
     * notifies no observer.
     */
    var monthlyPrice: String? = null
    var yearlyPrice: String? = null
    var lifetimePrice: String? = null

    fun getOfferEnabled(): StateFlow<Boolean> = offerEnabled
    fun getSelection(): StateFlow<BillingPeriod> = selection

    private fun setOfferEnabled(enabled: Boolean) {
        offerEnabled.value = enabled
    }

    fun applyRemoteConfig(remoteConfig: FirebaseRemoteConfig) {
        try {
            setOfferEnabled(remoteConfig.getValue("offer_subscriptions").asBoolean())
        } catch (e: Exception) {
            Log.e("BillingDialogVM", "Could not parse offer_subscriptions.", e)
            setOfferEnabled(false)
        }
    }

    fun selectBilling(period: BillingPeriod) {
        selection.value = period
    }

    companion object
}
