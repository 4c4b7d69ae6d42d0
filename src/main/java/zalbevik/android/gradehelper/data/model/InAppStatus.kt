package zalbevik.android.gradehelper.data.model

/**
 * One row of BillingDatabase's `in_app` table (see BillingDatabase_Impl for its columns).
 */
data class InAppStatus(
    val primaryKey: Int = 0,
    val isAlreadyOwned: Boolean = false,
    val isLocalPurchase: Boolean = false,
    val product: String? = null,
    val purchaseToken: String? = null,
    val isRegisterable: Boolean = false,
    val isAcknowledged: Boolean = false,
)
