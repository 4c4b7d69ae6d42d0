/*
 * Wraps one Google Play BillingClient per process and ties it to a lifecycle: onCreate builds and
 * connects the client, and onDestroy ends and drops it. After a successful setup, it loads details
 * for the fixed subscription and lifetime ids and then the device's purchases. Each result is
 * published through LiveData or StateFlow for screens to observe. Purchase-flow results arrive in
 * onPurchasesUpdated, which posts a BillingEvent and refreshes the purchases on success. All of
 * this state lives in the one instance returned by getInstance.
 */
package core

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import billing.BillingResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import playbilling.ConnectionStatus
import view.extensions.BillingEvent

/**
 * The Google Play Billing client of the process (callers know it as BillingClientLifecycle): it
 * connects while its observed lifecycle is created, loads the premium products' details, keeps the
 * device's purchases and launches purchase flows. It grants nothing itself: ownership is decided
 * by the purchase server.
 */
class FeatureFlags private constructor(private val app: Application) :
    DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * MainScope runs on the main dispatcher, so the LiveData value assignments in the setup
     * coroutine happen on the main thread, as setValue requires.
     */
    private val scope = MainScope()
    private val connection = MutableStateFlow(ConnectionStatus.NOT_CONNECTED)
    val connectionState: StateFlow<ConnectionStatus> = connection.asStateFlow()

    /**
     * Both lists are replaced whole by queryPurchases and stay empty until its first successful
     * run.
     */
    val inAppPurchases = MutableStateFlow<List<Purchase>>(emptyList())
    val subscriptionPurchases = MutableStateFlow<List<Purchase>>(emptyList())

    /** Product details by product id. */
    val subsProducts = MutableLiveData<Map<String, ProductDetails>>()
    val lifetimeProducts = MutableLiveData<Map<String, ProductDetails>>()

    private val billingEvents = MutableLiveData<BillingEvent<BillingResponse>>()

    fun getBillingEvents(): LiveData<BillingEvent<BillingResponse>> = billingEvents

    private var billingClient: BillingClient? = null

    override fun onCreate(owner: LifecycleOwner) {
        // An existing client is reused. After onDestroy sets it to null, the next onCreate builds
        // a new one. Pending one-time purchases are enabled, so they can appear in the lists with
        // state PENDING instead of PURCHASED.
        val client = billingClient ?: BillingClient.newBuilder(app)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
            .also { billingClient = it }
        // A client that is already ready is left alone, so a repeated onCreate does not open a
        // second connection. Otherwise the status reads NOT_CONNECTED until onBillingSetupFinished
        // reports.
        if (!client.isReady) {
            connection.value = ConnectionStatus.NOT_CONNECTED
            client.startConnection(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // endConnection is called only on a ready client. The reference and the status are reset
        // either way.
        billingClient?.takeIf { it.isReady }?.endConnection()
        billingClient = null
        connection.value = ConnectionStatus.NOT_CONNECTED
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // Any code other than OK becomes FAILED_TO_CONNECT and returns early. Product details and
        // purchases are then not loaded, and no retry starts here.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            connection.value = ConnectionStatus.FAILED_TO_CONNECT
            return
        }
        connection.value = ConnectionStatus.CONNECTED
        // In one coroutine, subscription details load first, then lifetime details, then
        // purchases, each after the previous call returns.
        scope.launch {
            subsProducts.value = queryDetails(BillingClient.ProductType.SUBS, SUBS_PRODUCTS)
            lifetimeProducts.value = queryDetails(BillingClient.ProductType.INAPP, INAPP_PRODUCTS)
            queryPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
        connection.value = ConnectionStatus.NOT_CONNECTED
    }

    private suspend fun queryDetails(type: String, ids: List<String>): Map<String, ProductDetails> {
        // Returns an empty map once the client has been dropped. Ids that Play does not return are
        // simply absent: if only premium_monthly_v3 is found, the map has that one key.
        val client = billingClient ?: return emptyMap()
        val params = QueryProductDetailsParams.newBuilder().setProductList(ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }).build()
        val result = client.queryProductDetails(params)
        return result.productDetailsList.orEmpty().associateBy { it.productId }
    }

    /** Reads the device's in-app purchases and subscriptions from Google Play. */
    suspend fun queryPurchases() {
        // Without a ready client, this returns and leaves both lists as they were. In-app
        // purchases are queried first, then subscriptions.
        val client = billingClient?.takeIf { it.isReady } ?: return
        inAppPurchases.value = client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ).purchasesList
        subscriptionPurchases.value = client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ).purchasesList
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // An event is posted for every result, including cancellations and errors, but purchases
        // are refreshed only on OK. postValue works from any thread, but two posts before the main
        // thread runs deliver only the last one.
        billingEvents.postValue(BillingEvent(BillingResponse(billingResult.responseCode, billingResult.debugMessage)))
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            scope.launch { queryPurchases() }
        }
    }

    /** Returns Play's response code; without a connection, SERVICE_DISCONNECTED. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        // Returns SERVICE_DISCONNECTED without calling Play when no client is ready. Otherwise it
        // returns the launch's code, and the purchase outcome arrives later through
        // onPurchasesUpdated.
        val client = billingClient?.takeIf { it.isReady }
            ?: return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        return client.launchBillingFlow(activity, params).responseCode
    }

    companion object {
        private const val TAG = "BillingLifecycle"
        /**
         * Details are requested only for these fixed ids, so any other product never appears in
         * subsProducts or lifetimeProducts.
         */
        private val SUBS_PRODUCTS = listOf("premium_monthly_v3", "premium_yearly_v3")
        private val INAPP_PRODUCTS = listOf("premium_lifetime")

        @Volatile
        private var instance: FeatureFlags? = null

        /**
         * The same double-checked singleton as the repositories. The Application from the first
         * call is kept.
         */
        fun getInstance(app: Application): FeatureFlags =
            instance ?: synchronized(this) {
                instance ?: FeatureFlags(app).also { instance = it }
            }
    }
}
