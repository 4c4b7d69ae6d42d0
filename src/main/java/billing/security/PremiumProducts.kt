package billing.security

import app.model.RealmPlanner
import com.android.billingclient.api.Purchase

/** The products that unlock premium: the one-time product first, then the subscriptions. */
object PremiumProductsHolder {
    fun getPremiumProducts(): List<String> = RealmPlanner.primaryTitles() + RealmPlanner.secondaryTitles()
}

/**
 * Whether Google Play reports [product] as bought on this device: a purchased (not pending)
 * purchase of it whose signature checks out against the app's key.
 */
fun isOwnedOnDevice(purchases: List<Purchase>?, product: String): Boolean =
    purchases.orEmpty().any { purchase ->
        product in purchase.products &&
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                BillingSecurity.verifyPurchase(purchase.originalJson, purchase.signature)
    }

/** Whether the purchase server records [product] as owned. */
fun isOwnedOnServer(serverPurchases: List<String>?, product: String): Boolean =
    serverPurchases?.contains(product) == true
