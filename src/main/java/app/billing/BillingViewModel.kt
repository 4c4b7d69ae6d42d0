/*
 * Turns purchase requests into Play Billing BillingFlowParams. The inputs are product details and
 * owned purchases from the application's feature flags plus the grade repository's server
 * purchases. Each request is handed to the UI as a BillingEvent through purchaseEvent.
 * purchaseProduct first compares device and server ownership and stops when only one side knows
 * the product. Otherwise it picks the cheapest subscription offer and builds either a
 * new-subscription request or an update request that replaces a current purchase. checkPremium
 * matches the premium product list against device purchases and reports the outcome through
 * premiumEvent.
 */
package app.billing

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import billing.security.PremiumProductsHolder
import billing.security.isOwnedOnDevice
import billing.security.isOwnedOnServer
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import zalbevik.android.gradehelper.utilities.MyApplication
import kotlinx.coroutines.flow.SharingStarted
import view.extensions.BillingEvent
import view.extensions.ProductList
import utils.combineState

class BillingViewModel(application: Application): AndroidViewModel(application){

    private val myApplication = application as MyApplication

    companion object {
        const val STABLE = 8
    }

    private val purchasesRepoFlow = myApplication.createFeatureFlags().inAppPurchases
    private val subsFlow = myApplication.createFeatureFlags().subscriptionPurchases
    /**
     * Concatenates in-app purchases with subscription purchases, in-app first. The combined list
     * serves device ownership checks and supplies the old purchase token for upgrades.
     */
    private val purchasesState = combineState(
        purchasesRepoFlow,
        subsFlow,
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        transform = { inApp: ProductList, subs: ProductList -> inApp + subs }
    )

    private val productDetailsFlow = myApplication.createFeatureFlags().subsProducts

    private val purchasesFlow = myApplication.createFeatureFlags().lifetimeProducts

    private val serverPurchases = myApplication.createGradeRepository().serverPurchases

    private val purchaseEventData = MutableLiveData<BillingEvent<BillingFlowParams>>()
    val purchaseEvent: MutableLiveData<BillingEvent<BillingFlowParams>> get() = purchaseEventData

    /** The product whose Play Store subscription page the host opens (null: all subscriptions). */
    val openSubscriptionsEvent = MutableLiveData<String?>()

    private val premiumEventData = MutableLiveData<BillingEvent<String?>>()
    val premiumEvent: MutableLiveData<BillingEvent<String?>> get() = premiumEventData

    private fun buildSubscriptionParams(productDetails: ProductDetails, offerToken: String): BillingFlowParams {
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            )
        ).build()
    }

    /**
     * Looks the product up in purchasesFlow, not productDetailsFlow, and builds params without an
     * offer token. If the product is unknown, it only logs and posts no event.
     */
    fun launchPurchase(product: String){
        val productDetails = purchasesFlow.value?.get(product)
        if(productDetails != null){
            val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            ).build()
            purchaseEventData.value = BillingEvent(billingFlowParams)
        }
        else {
            Log.e("BillingViewModel","Could not find ProductDetails to make purchase.")
        }
    }

    fun purchaseProduct(product: String,upgrade: Boolean = false) {
        // The two ownership checks decide the branch below: owned on both sides or on neither
        // proceeds to the purchase, while owned on only one side logs and returns without an
        // event.
        val isOnServer = isOwnedOnServer(serverPurchases.value,product)
        val isOnDevice = isOwnedOnDevice(purchasesState.value,product)
        Log.d("Billing", product + " - isProductOnServer: " + isOnServer + ", isProductOnDevice: " + isOnDevice)

        // This branch only logs, then falls through to the purchase code below.
        if(isOnDevice && isOnServer){
            Log.d("Billing", "User is trying to top up: " + product +". ")
        }
        else if(isOnDevice && !isOnServer){
            /* The Google Play Billing Library APIs indicate that
             * this Product is already owned, but the purchase token is not
             * registered with the server. */
            Log.e("Billing", "The Google Play Billing Library APIs indicate that" +
                    "this Product is already owned, but the purchase token is not " +
                    "registered with the server. There might be an issue registering " +
                    "the purchase token.")
            return
        }
        else if(!isOnDevice && isOnServer){
            /* The server says that the user already owns this item, but
             * the Google Play Billing Library APIs indicate that they
             * do not yet. This could be due to them using a different
             * Google account. */
            Log.w("Billing", "WHOA! The server says that the user already owns " +
                    "this item: " + product + ". This could be from another Google " +
                    "account. You should warn the user that they are trying to buy " +
                    "something from Google Play that they might already have access to " +
                    "from another purchase, possibly from a different Google account " +
                    "on another device.\n" +
                    "You can choose to block this purchase.\n" +
                    "If you are able to cancel the existing subscription on the server, you " +
                    "should allow the user to subscribe with Google Play, and then cancel the " +
                    "subscription after this new subscription is complete. This will allow " +
                    "the user to seamlessly transition their payment method from an existing " +
                    "payment method to this Google Play account.")
            return
        }

        // Proceeds with the purchase
        val productDetails = productDetailsFlow.value?.get(product)
        if(productDetails != null){
            // Considers every subscription offer of the product. The token is null when the
            // product has no subscription offer details, and then no event is posted.
            val selectedOfferToken = productDetails.subscriptionOfferDetails?.mergeOffers()?.findCheapestOfferToken()
            if(upgrade){
                var oldPurchaseToken = ""
                // The loop overwrites the token on each pass, so the token of the last purchase in
                // the combined list is the one replaced.
                for(purchase in purchasesState.value){
                    oldPurchaseToken = purchase.purchaseToken
                }
                // An upgrade always returns here, whether or not an update request could be built.
                val updateParams = selectedOfferToken?.let { buildUpdateParams(productDetails, it, oldPurchaseToken) }
                if(updateParams != null){
                    purchaseEventData.value = BillingEvent(updateParams)
                }
                return
            }
            val billingParams = selectedOfferToken?.let { buildSubscriptionParams(productDetails, it) }
            if(billingParams != null){
                purchaseEventData.value = BillingEvent(billingParams)
            }
        }
        else {
            Log.e("BillingViewModel","Could not find ProductDetails to make purchase.")
        }
    }

    /**
     * Copies the offers into a new mutable list in the same order; the offers themselves are
     * unchanged.
     */
    private fun List<ProductDetails.SubscriptionOfferDetails>.mergeOffers() : MutableList<ProductDetails.SubscriptionOfferDetails> {
        val offers = emptyList<ProductDetails.SubscriptionOfferDetails>().toMutableList()
        for(offer in this){
            offers.add(offer)
        }
        return offers
    }

    /**
     * Scans every pricing phase of every offer and keeps the offer owning the single lowest phase
     * price, so an offer with a cheap first phase beats one with a lower recurring price. For
     * example, offer A with phases [0, 4990000] micros and offer B with [3990000] gives A's token.
     * Strict less-than keeps the earlier offer on ties.
     */
    private fun List<ProductDetails.SubscriptionOfferDetails>.findCheapestOfferToken(): String {
        var cheap = Long.MAX_VALUE
        var saveToken = ""
        if(isNotEmpty()){
            for(offer in this){
                for(phase in offer.pricingPhases.pricingPhaseList){
                    if(phase.priceAmountMicros < cheap){
                        cheap = phase.priceAmountMicros
                        saveToken = offer.offerToken
                    }
                }
            }
            return saveToken
        }
        return saveToken
    }

    /**
     * Same product and offer parameters as buildSubscriptionParams, plus SubscriptionUpdateParams
     * carrying the token of the purchase being replaced.
     */
    private fun buildUpdateParams(productDetails: ProductDetails, offerToken: String, oldToken: String) : BillingFlowParams{
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            )
        ).setSubscriptionUpdateParams(
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldToken)
                .setSubscriptionReplacementMode(5)
                .build()
        ).build()
    }

    /**
     * Takes the first premium product in the holder's order that the merged device purchases own.
     * It posts that product when there is one, and otherwise posts a BillingEvent with null.
     */
    fun checkPremium() {
        val premiumProduct = PremiumProductsHolder.getPremiumProducts().firstOrNull { product ->
            isOwnedOnDevice(purchasesState.value, product)
        }
        Log.d("BillingViewModel", "hasPremium: $premiumProduct")
        if (premiumProduct != null)
            premiumEventData.value = BillingEvent(premiumProduct)
        else {
            premiumEventData.value = BillingEvent(null)
        }
    }
}
