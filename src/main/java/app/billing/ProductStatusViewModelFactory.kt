/*
 * Creates ProductStatusViewModel for a ViewModelProvider, passing it the application and the
 * PreferenceStore given to this factory.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import store.PreferenceStore

class ProductStatusViewModelFactory(
    private val application: Application,
    private val billingRepository: PreferenceStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class is rejected with IllegalArgumentException; the cast to T
        // relies on this class check.
        if (modelClass.isAssignableFrom(ProductStatusViewModel::class.java)) {
            return ProductStatusViewModel(application, billingRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
