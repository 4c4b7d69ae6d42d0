package store

import app.backend.items.ItemResult
import billing.BillingRepository
import cloud.CloudRepository
import com.revenuecat.purchases.CustomerInfo
import core.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import zalbevik.android.gradehelper.data.model.InAppStatus
import zalbevik.android.gradehelper.data.model.SubscriptionStatus

/**
 * The user's premium state: the purchases the server has recorded (kept in [billing]) and the
 * RevenueCat entitlements. Premium means an owned in-app purchase, an active subscription
 * entitlement or an active RevenueCat entitlement; nothing else unlocks it.
 */
class PreferenceStore private constructor(
    private val billing: BillingRepository,
    private val cloud: CloudRepository,
    @Suppress("UNUSED_PARAMETER") featureFlags: FeatureFlags,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val customerEntitled = MutableStateFlow(false)

    val inAppStatuses: Flow<List<InAppStatus>> = billing.inApps
    val inAppProducts: StateFlow<List<InAppStatus>> =
        billing.inApps.stateIn(scope, SharingStarted.WhileSubscribed(), emptyList())
    val subsProducts: StateFlow<List<SubscriptionStatus>> =
        billing.subscriptions.stateIn(scope, SharingStarted.WhileSubscribed(), emptyList())

    /** Whether the server has recorded any in-app purchase / any subscription. */
    val inAppHistory: StateFlow<Boolean> =
        billing.inApps.map { it.isNotEmpty() }.stateIn(scope, SharingStarted.WhileSubscribed(), false)
    val subsHistory: StateFlow<Boolean> =
        billing.subscriptions.map { it.isNotEmpty() }.stateIn(scope, SharingStarted.WhileSubscribed(), false)

    /** True while the server is answering. */
    val purchaseState: StateFlow<Boolean> get() = cloud.loading

    /** Whether premium features are unlocked. */
    val transferState: StateFlow<Boolean> =
        combine(billing.inApps, billing.subscriptions, customerEntitled, ::premium)
            .stateIn(scope, SharingStarted.WhileSubscribed(), false)

    /** Product ids the server records as owned. */
    val serverPurchases: StateFlow<List<String>> =
        combine(billing.inApps, billing.subscriptions) { inApps, subs ->
            inApps.filter { it.isAlreadyOwned }.mapNotNull { it.product } +
                    subs.filter { it.isEntitlementActive }.mapNotNull { it.product }
        }.stateIn(scope, SharingStarted.WhileSubscribed(), emptyList())

    private fun premium(inApps: List<InAppStatus>, subs: List<SubscriptionStatus>, entitled: Boolean) =
        inApps.any { it.isAlreadyOwned } || subs.any { it.isEntitlementActive } || entitled

    /** Cloud sync is a premium feature. */
    fun getPreferencesFlow(): Flow<Boolean> = transferState

    suspend fun isPremium(): Boolean =
        premium(billing.getInApps(), billing.getSubscriptions(), customerEntitled.value)

    /** Asks the server for the current status, then tells whether premium is unlocked. */
    suspend fun fetchStatus(): Boolean {
        queryStatus()
        return isPremium()
    }

    suspend fun queryStatus(): Result<Unit> = store { cloud.fetchStatus() }

    /** Registers an in-app purchase with the server. */
    suspend fun acknowledge(product: String, purchaseToken: String): Result<Unit> =
        store { cloud.registerInApp(product, purchaseToken) }

    /** Registers a subscription purchase with the server. */
    suspend fun consume(product: String, purchaseToken: String): Result<Unit> =
        store { cloud.registerSubs(product, purchaseToken) }

    suspend fun transferInApp(product: String, purchaseToken: String): Result<Unit> =
        store { cloud.transferInApp(product, purchaseToken) }

    suspend fun transferSubs(product: String, purchaseToken: String): Result<Unit> =
        store { cloud.transferSubs(product, purchaseToken) }

    fun updateCustomerInfo(customerInfo: CustomerInfo) {
        customerEntitled.value = customerInfo.entitlements.active.isNotEmpty()
    }

    /** Keeps the server's answer as the recorded purchases. */
    private suspend fun store(call: suspend () -> ItemResult): Result<Unit> = runCatching {
        val answer = call()
        billing.replaceAll(
            answer.primary.map {
                InAppStatus(
                    isAlreadyOwned = it.active, product = it.title, purchaseToken = it.subtitle,
                    isAcknowledged = it.pinned,
                )
            },
            answer.secondary.map {
                SubscriptionStatus(
                    isAlreadyOwned = it.synced, product = it.title, purchaseToken = it.subtitle,
                    isEntitlementActive = it.isLocked, willRenew = it.isSelectable,
                    isGracePeriod = it.isRestricted, isAccountHold = it.isHidden, isPaused = it.isVariant,
                    isAcknowledged = it.isVisible,
                )
            },
        )
    }

    companion object {
        @Volatile
        private var instance: PreferenceStore? = null

        fun getInstance(
            billing: BillingRepository,
            cloud: CloudRepository,
            featureFlags: FeatureFlags,
        ): PreferenceStore = instance ?: synchronized(this) {
            instance ?: PreferenceStore(billing, cloud, featureFlags).also { instance = it }
        }
    }
}
