/*
 * Connects a purchase repository to the UI. It re-exposes the repository's product, history,
 * purchase and transfer flows, and runs repository calls in viewModelScope, so they are cancelled
 * along with the view model. When query, acknowledge or consume calls fail, their localized
 * message is emitted to errorState. userChanged and saveUserState work together to limit status
 * queries per signed-in user, using a uid and a timestamp kept in app preferences.
 */
package app.billing

import android.app.Application
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.revenuecat.purchases.CustomerInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import preferences.AppPreferences
import store.PreferenceStore
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class ProductStatusViewModel(
    application: Application,
    private val repository: PreferenceStore,
) : AndroidViewModel(application) {
    private val prefs = AppPreferences.getPreferences(application)
    private val inAppStatuses = repository.inAppStatuses
    val inAppProducts = repository.inAppProducts
    val subsProducts = repository.subsProducts
    val inAppHistory = repository.inAppHistory
    val subsHistory = repository.subsHistory
    val purchaseState = repository.purchaseState
    val transferState = repository.transferState
    private val errorState = MutableStateFlow<String?>(null)

    /**
     * Suspends until the repository's fetch finishes and returns its Boolean unchanged; unlike
     * refreshStatus, it launches no coroutine and records no error.
     */
    suspend fun fetchStatus(): Boolean {
        return repository.fetchStatus()
    }

    fun refreshStatus() {
        viewModelScope.launch {
            repository.queryStatus().onFailure { t ->
                errorState.emit(t.localizedMessage)
            }
        }
    }

    fun acknowledgePurchase(product: String, purchaseToken: String) {
        viewModelScope.launch {
            repository.acknowledge(product, purchaseToken).onFailure { t ->
                errorState.emit(t.localizedMessage)
            }
        }
    }

    fun consumePurchase(product: String, purchaseToken: String) {
        viewModelScope.launch {
            repository.consume(product, purchaseToken).onFailure { t ->
                errorState.emit(t.localizedMessage)
            }
        }
    }

    /**
     * Reads the current value of both product lists when the coroutine runs and transfers entries
     * one at a time, skipping any entry whose product or purchase token is null.
     */
    fun transferProducts() {
        Log.d("ProductStatusViewModel", "transferProducts")
        viewModelScope.launch {
            inAppProducts.value.forEach {
                if (it.product != null && it.purchaseToken != null) {
                    repository.transferInApp(it.product, it.purchaseToken)
                }
            }
            subsProducts.value.forEach {
                if (it.product != null && it.purchaseToken != null) {
                    repository.transferSubs(it.product, it.purchaseToken)
                }
            }
        }
    }

    fun onCustomerInfoUpdated(customerInfo: CustomerInfo) {
        repository.updateCustomerInfo(customerInfo)
    }

    fun userChanged(uid: String?) {
        viewModelScope.launch {
            if (uid == null) {
                // no user, so query without checking the last update
                saveUserState(uid = null)
            } else {
                if (prefs.getString("billing_current_user_uid", null) != uid) {
                    // new user, so check status
                    Log.i("ProductStatusViewModel", "userChanged: QUERIED SERVER - user uid has changed")
                    saveUserState(uid = uid)
                } else {
                    val now = System.currentTimeMillis()
                    // saveUserState writes both keys together, so a matching uid with no timestamp
                    // is rare. If it happens, now minus Long.MIN_VALUE wraps to a negative number
                    // whose abs is still far above ten minutes, so a query runs.
                    val lastStatusUpdate = prefs.getLong("billing_last_status_update", Long.MIN_VALUE)
                    // A stored time later than now, as after the device clock is set back, forces
                    // a query rather than being trusted.
                    if (lastStatusUpdate > now) {
                        Log.i("ProductStatusViewModel", "userChanged: QUERIED SERVER - last status update time is invalid")
                        saveUserState(uid = uid)
                    } else if (abs(now - lastStatusUpdate) > STATUS_INTERVAL_MS) {
                        Log.i("ProductStatusViewModel", "userChanged: QUERIED SERVER - interval has passed")
                        saveUserState(uid = uid)
                    } else {
                        Log.i("ProductStatusViewModel", "userChanged: DID NOT QUERY SERVER")
                    }
                }
            }
        }
    }

    /**
     * Runs the status query and stores the current time and uid only on success. A failed query
     * leaves both keys unchanged, so the next userChanged call decides from the old values. A null
     * uid removes the stored uid, so the next signed-in user counts as new.
     */
    private suspend fun saveUserState(uid: String?) {
        val result = repository.queryStatus()

        if (result.isSuccess) {
            prefs.edit {
                putLong("billing_last_status_update", System.currentTimeMillis())
                putString("billing_current_user_uid", uid)
            }
        }
    }

    companion object {
        /**
         * Ten minutes, or 600000 ms: the age a stored status for the same user must exceed before
         * userChanged queries again.
         */
        private val STATUS_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10)
    }
}
