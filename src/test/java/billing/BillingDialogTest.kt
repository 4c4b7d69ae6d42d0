/*
 * Exercises the premium sheet and purchase handling with no Play store connected. Product details
 * and purchases are pushed into the feature flags' LiveData by hand, and the assertions read the
 * sheet's views and the host's billingViewModel. Each test first creates the application lazily,
 * then builds a PremiumHost whose lifecycle observer wires up the billing client. The
 * ProductDetails instance is built by reflection from the same JSON Play would send.
 */
package billing

import zalbevik.android.gradehelper.startApp
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication

/** A premium host as MainActivity is one: it ties the billing client to its lifecycle. */
class PremiumHost : BillingHost() {
    /**
     * setTheme precedes super.onCreate so views inflate themed, and the observer ties the billing
     * client to this activity's lifecycle events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(billingClientLifecycle)
    }
}

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BillingDialogTest {
    /**
     * Lazy, so the application starts on first use, which host() forces before building the
     * activity.
     */
    private val app: MyApplication by lazy { startApp() }

    private fun host(): PremiumHost {
        // Touching app makes startApp run before the activity is created.
        app
        return Robolectric.buildActivity(PremiumHost::class.java).setup().get()
    }

    @Test
    fun theSheetListsTheProductsAndWithoutAStoreNothingCanBeBoughtAndPremiumStaysLocked() {
        val host = host()
        // The lifetime product as Google Play describes it once connected (no store answers here)
        app.createFeatureFlags().lifetimeProducts.value = mapOf("premium_lifetime" to
            ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(
                """{"productId":"premium_lifetime","type":"inapp","title":"Premium","name":"Premium","description":"",""" +
                    """"oneTimePurchaseOfferDetails":{"formattedPrice":"€9.99","priceAmountMicros":9990000,"priceCurrencyCode":"EUR"}}"""))
        host.showInfoSheet()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is found by its tag; the cast fails the test if another fragment holds it.
        val sheet = host.supportFragmentManager.findFragmentByTag("BillingDialog") as BillingDialog
        assertTrue(sheet.isDialogShowing)
        val root = sheet.requireView()
        assertEquals("€9.99", root.findViewById<TextView>(R.id.lifetime_price_text).text.toString())
        // Before any product is tapped, the buy button stays disabled.
        assertFalse(root.findViewById<TextView>(R.id.buyButton).isEnabled)

        // A purchase Google Play has not signed with the app's key does not unlock premium.
        app.createFeatureFlags().inAppPurchases.value = listOf(
            Purchase("""{"productId":"premium_lifetime","purchaseState":0,"purchaseToken":"t"}""", "forged")
        )
        // Buying the listed product hands its purchase flow to the host, which finds no store to launch it in
        root.findViewById<View>(R.id.lifetime_button).performClick()
        root.findViewById<View>(R.id.buyButton).performClick()
        // hasBeenHandled shows the host consumed the purchase event instead of leaving it pending.
        assertTrue(host.billingViewModel.purchaseEvent.value!!.hasBeenHandled)
        host.billingViewModel.checkPremium()
        // checkPremium runs with the forged purchase present; null here means no new premium event
        // to act on, so premium was not granted.
        assertNull(host.billingViewModel.premiumEvent.value!!.getContentIfNotHandled())
    }

    @Test
    fun aFailedPurchaseOpensTheTrialOverSheet() {
        val host = host()
        // Reports a failure the way the Play Billing listener would: an ERROR result and no
        // purchase list.
        app.createFeatureFlags().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null
        )
        shadowOf(Looper.getMainLooper()).idle()
        // The failure opens PremiumBottomSheetFragment; its subtitle must be the trial-over title.
        val sheet = host.supportFragmentManager.findFragmentByTag("PremiumBottomSheetFragment")
        assertNotNull(sheet)
        assertTrue(sheet!!.requireView().findViewById<TextView>(R.id.subtitle_view).text.toString()
            == host.getString(R.string.ad_startTrialOver_title))
    }
}
