/*
 * Turns the client's callback-based call into a suspend function by completing a
 * CompletableDeferred from the listener.
 */
package billing2

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CompletableDeferred

object BillingCoroutines {


    /**
     * Passes [params] to the client and suspends until its listener delivers the result.
     *
     * @param billingClient The client that runs the call
     * @param params The parameters handed to the call
     */
    suspend fun awaitBillingResult(
        billingClient: BillingClient,
        params: AcknowledgePurchaseParams
    ): Any {
        val deferred = CompletableDeferred<Any>()
        billingClient.acknowledgePurchase(params) { billingResult ->
            deferred.complete(billingResult)
        }
        // Suspends until the listener completes the deferred; if the listener never fires, the
        // caller stays suspended until it is cancelled.
        return deferred.await()
    }
}
