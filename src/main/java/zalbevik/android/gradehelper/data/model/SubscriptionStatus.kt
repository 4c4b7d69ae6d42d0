package zalbevik.android.gradehelper.data.model

/**
 * One row of BillingDatabase's `subscriptions` table (see BillingDatabase_Impl for its columns).
 */
data class SubscriptionStatus(
    val primaryKey: Int = 0,
    val subscriptionStatusJson: String? = null,
    val isAlreadyOwned: Boolean = false,
    val isLocalPurchase: Boolean = false,
    val product: String? = null,
    val purchaseToken: String? = null,
    val isEntitlementActive: Boolean = false,
    val willRenew: Boolean = false,
    val activeUntilMillis: Long = 0,
    val isGracePeriod: Boolean = false,
    val isAccountHold: Boolean = false,
    val isPaused: Boolean = false,
    val isAcknowledged: Boolean = false,
    val autoResumeTimeMillis: Long = 0,
)
