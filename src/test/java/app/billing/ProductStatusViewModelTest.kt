/*
 * Checks that a purchase the store records locally does not unlock premium by itself. The store
 * accepts the consume call, but the view model's status fetch still reports no premium.
 */
package app.billing

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.backend.Backend
import billing.BillingRepository
import cloud.CloudRepository
import core.FeatureFlags
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import store.PreferenceStore
import zalbevik.android.gradehelper.data.disk.db.BillingDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProductStatusViewModelTest {
    @Test
    fun aPurchaseTheServerCannotVerifyLeavesPremiumLocked() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val db = BillingDatabase.getDatabase(app)
        // The store gets its billing, cloud and flag sources from their getInstance factories. The
        // view model below is handed this same store, so its fetch sees what consume recorded.
        val store = PreferenceStore.getInstance(
            BillingRepository.getInstance(db.syncSteps(), db.syncStepsV2()),
            CloudRepository.getInstance(Backend.SHARED.backend),
            FeatureFlags.getInstance(app),
        )
        assertTrue(store.consume("premium_yearly_v3", "unverified-token").isSuccess)
        // Only the local consume is asserted to succeed. fetchStatus must still answer false for a
        // token the server never confirmed.
        assertFalse(ProductStatusViewModel(app, store).fetchStatus())
    }
}
