/*
 * An abstract activity base that ties Google sign-in, Firebase Auth and Google Play Billing
 * together for its subclasses. onCreate builds the repositories and the sign-in client. If a
 * Google account is already known, it tries a silent sign-in, then subscribes to view-model, auth
 * and billing streams. A Google account, obtained silently or through the sign-in launcher, goes
 * to firebaseSignIn, and the outcome reaches subclasses through onSignInSucceeded or
 * onSignInFailed. Auth events start a purchase sync, sign-out events reopen Google sign-in, and
 * billing responses other than a user cancellation replace the info sheet with a premium sheet.
 */
package zalbevik.android.gradehelper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.repository.AuthRepository
import core.FeatureFlags
import billing.BillingResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.auth
import zalbevik.android.gradehelper.utilities.MyApplication
import app.dialog.AppleAppSheet
import view.extensions.BillingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import billing.BillingDialog
import billing.PremiumBottomSheetFragment
import app.billing.BillingViewModel
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Base for any activity that wants Firebase Auth + Google sign-in + Apple sign-in +
 * Google Play Billing.
 *
 * Subclasses override the open callbacks to react to sign-in / sign-out outcomes.
 */
abstract class BillingHost : AppCompatActivity() {

    /**
     * Lazy, so the application cast happens only on first use, after the activity is attached.
     * This is not lifecycleScope, so jobs launched here are not cancelled when this activity is
     * destroyed.
     */
    private val appScope: CoroutineScope by lazy { (application as MyApplication).logger }

    /**
     * Both dialogs are created on first show and then reused, so repeated show calls reuse one
     * instance instead of building new ones.
     */
    private var infoSheet: BillingDialog? = null
    private var progressDialog: AppleAppSheet? = null

    /**
     * Assigned in onCreate; reading either property before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authRepository: AuthRepository
    protected lateinit var billingClientLifecycle: FeatureFlags
    /**
     * The viewModels delegates are lazy, so the factory and its application casts run only when a
     * view model is first read, which observeViewModels does during onCreate.
     */
    val billingViewModel by viewModels<BillingViewModel>()
    val purchaseViewModel: ProductStatusViewModel by viewModels {
        ProductStatusViewModelFactory(application, (application as MyApplication).createGradeRepository())
    }
    /**
     * Built in onCreate; silent sign-in, launchGoogleSignIn and signOutGoogle all rely on it.
     */
    private lateinit var signInClient: GoogleSignInClient

    /** Most-recently signed-in Google account, or null. */
    protected val googleSignInAccount: GoogleSignInAccount?
        get() = GoogleSignIn.getLastSignedInAccount(this)

    /** Whether the user is currently signed in with a Google account. */
    protected val isSignedInWithGoogle: Boolean
        get() = GoogleSignIn.getLastSignedInAccount(this) != null

    /** Called after a Google sign-in is paired with a Firebase sign-in succeeds. */
    protected open fun onSignInSucceeded(account: GoogleSignInAccount) {}

    /** Called when Google or Firebase sign-in fails. */
    protected open fun onSignInFailed() {}

    /** Called after a sign-out has completed. */
    protected open fun onSignOutComplete() {}

    /**
     * The dependencies are assigned before the silent sign-in and observeViewModels, because both
     * read them immediately.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        authRepository = (application as MyApplication).createDataSource()
        billingClientLifecycle = (application as MyApplication).createFeatureFlags()
        signInClient = GoogleSignIn.getClient(
            this,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestEmail()
                .build()
        )
        // Runs only when a last-signed-in account exists. The task's result, whether an account or
        // an ApiException, goes through onGoogleSignInComplete, so a returning user is signed into
        // Firebase again without any sign-in screen.
        if (isSignedInWithGoogle) {
            signInClient.silentSignIn()
                .addOnCompleteListener { task ->
                    this@BillingHost.onGoogleSignInComplete(this@BillingHost, task)
                }
        }
        observeViewModels()
    }

    private fun observeViewModels() {
        // getContentIfNotHandled yields the params at most once, so LiveData re-delivering its
        // last value, for example after a configuration change, does not relaunch the purchase
        // flow.
        billingViewModel.purchaseEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { billingFlowParams ->
                billingClientLifecycle.launchBillingFlow(this, billingFlowParams)
            }
        }
        billingViewModel.openSubscriptionsEvent.observe(this) { purchaseId ->
            Log.i(TAG, "Viewing subscriptions on the Google Play Store")
            // With purchase id "premium" and package "a.b", the URL ends in
            // ?product=premium&package=a.b. A null id falls back to the general subscriptions
            // page.
            val url = purchaseId?.let {
                String.format(
                    "https://play.google.com/store/account/subscriptions?product=%s&package=%s",
                    it,
                    packageName
                )
            } ?: "https://play.google.com/store/account/subscriptions"
            startActivity(Intent(Intent.ACTION_VIEW).apply { this.data = Uri.parse(url) })
        }

        // repeatOnLifecycle cancels collection when the activity drops below STARTED and restarts
        // it on return; the collected user state is only logged.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                authRepository.userState
                    .collect { user ->
                        if (user == null) {
                            Log.d(TAG, "CURRENT user: null")
                        } else {
                            Log.d(TAG, "CURRENT user: " + user.uid + " " + user.email)
                        }
                    }
            }
        }

        // Each auth event starts a purchase sync on appScope; a null value posted here throws at
        // the non-null assertion.
        authRepository.authEventsLiveData.observe(this) { event ->
            launchPurchaseSync(event!!)
        }
        // Any sign-out event, whatever its payload, opens the Google sign-in screen again.
        authRepository.signOutEventsLiveData.observe(this) {
            launchGoogleSignIn()
        }
        // Billing events are single-use wrappers; forwardBillingResponse then filters out user
        // cancellations.
        billingClientLifecycle.getBillingEvents()
            .observe(this) { event ->
                event.getContentIfNotHandled()?.let { forwardBillingResponse(it) }
            }
    }

    /**
     * Shows the reused AppleAppSheet only when isDialogShowing is false, so two calls in a row do
     * not add a second fragment.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AppleAppSheet()
        }
        // Copying the mutable property into a local val lets the null check smart-cast it.
        val dialog = progressDialog
        if (dialog != null && !dialog.isDialogShowing) {
            progressDialog?.show(supportFragmentManager, AppleAppSheet::class.java.simpleName)
        }
    }

    /**
     * Works like showProgressDialog for the BillingDialog, using the class's simple name as the
     * fragment tag.
     */
    fun showInfoSheet() {
        if (infoSheet == null) {
            infoSheet = BillingDialog()
        }
        val sheet = infoSheet
        if (sheet != null && !sheet.isDialogShowing) {
            infoSheet?.show(supportFragmentManager, BillingDialog::class.java.simpleName)
        }
    }

    /**
     * Starts the billing client's purchase query first, then asks the status view model to
     * refresh.
     */
    suspend fun refreshPurchases() {
        billingClientLifecycle.queryPurchases()
        purchaseViewModel.refreshStatus()
    }

    /**
     * Starts Firebase's provider sign-in for "apple.com" in this activity. Success and failure are
     * only logged, and no subclass callback is invoked from this path.
     */
    protected fun startAppleSignIn() {
        val provider = OAuthProvider.newBuilder("apple.com")

        // Check if there was an pending result before launching a new request.
        val pending = Firebase.auth.pendingAuthResult
        // A result left by an earlier provider flow is only logged; the new sign-in below starts
        // either way.
        if (pending != null) {
            pending.addOnSuccessListener { authResult ->
                Log.d(TAG, "checkPending:onSuccess:$authResult")
            }.addOnFailureListener { e ->
                Log.w(TAG, "checkPending:onFailure", e)
            }
        } else {
            Log.d(TAG, "pending: null")
        }

        Firebase.auth
            .startActivityForSignInWithProvider(this, provider.build())
            .addOnSuccessListener { authResult ->
                // Sign-in successful!
                Log.d(TAG, "activitySignIn:onSuccess:${authResult.user}")
            }
            .addOnFailureListener { e ->
                // Sign-in failed
                Log.w(TAG, "activitySignIn:onFailure", e)
            }
    }

    /**
     * Registered in a property initializer because the Activity Result API needs registration
     * before the activity reaches STARTED.
     */
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onSignInActivityResult(result)
    }

    /**
     * The result is handled by onSignInActivityResult through signInLauncher.
     */
    protected fun launchGoogleSignIn() {
        Log.d(TAG, "Google sign-in triggered.")
        signInLauncher.launch(signInClient.signInIntent)
    }

    /**
     * The order is fixed: Firebase sign-out first, then a 750 ms pause, then Google sign-out, all
     * on appScope.
     */
    protected fun signOutGoogle() = appScope.launch {
        // Sign out of Apple
        Firebase.auth.signOut()

        delay(750)

        // suspendCoroutine turns the Task callback into a suspend call that resumes once with
        // isSuccessful, which is false whenever the task failed.
        val success = suspendCoroutine<Boolean> { cont ->
            signInClient.signOut()
                .addOnCompleteListener { task ->
                    if (task.exception != null) {
                        Log.e(TAG, "Google sign out failed.", task.exception)
                    } else {
                        Log.d(TAG, "Google sign out success.")
                    }
                    cont.resume(task.isSuccessful)
                }
        }
        if (success) {
            Log.d(TAG, "Signed out.")
        } else {
            Log.e(TAG, "Sign out failed.")
        }
        // Called after both success and failure, on appScope's dispatcher rather than necessarily
        // the main thread.
        onSignOutComplete()
    }

    /**
     * Only RESULT_OK with a retrievable account reaches Firebase. A cancelled flow, an
     * ApiException or any other exception, including a null account at the assertion, ends in
     * onSignInFailed.
     */
    private fun onSignInActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                val account = task.getResult(ApiException::class.java)!!
                firebaseSignIn(account)
            } catch (e: ApiException) {
                Log.e(TAG, "Google sign-in failed", e)
                onSignInFailed()
            } catch (e: Exception) {
                Log.e(TAG, "Google sign-in failed", e)
                onSignInFailed()
            }
        } else {
            Log.e(TAG, "Google sign-in failed: ${result.resultCode}")
            onSignInFailed()
        }
    }

    /**
     * When signInWithGoogle throws, the failure is reported and the coroutine returns early, so
     * onSignInSucceeded runs only after Firebase sign-in completes. Both callbacks run on
     * appScope's dispatcher.
     */
    private fun firebaseSignIn(account: GoogleSignInAccount) = appScope.launch {
        try {
            authRepository.signInWithGoogle(account)
            Log.d(TAG, "Firebase sign-in success.")
        } catch (exception: Exception) {
            Log.e(TAG, "Firebase sign-in failed.", exception)
            onSignInFailed()
            return@launch
        }
        onSignInSucceeded(account)
    }

    /**
     * The only call site passes this as host. Unlike onSignInActivityResult, only ApiException is
     * caught here.
     */
    private fun onGoogleSignInComplete(
        host: BillingHost,
        task: Task<GoogleSignInAccount>
    ) {
        try {
            val account = task.getResult(ApiException::class.java)!!
            host.firebaseSignIn(account)
        } catch (e: ApiException) {
            Log.d(TAG, "Google sign-in failed.")
            host.onSignInFailed()
        }
    }

    /**
     * Shows the error sheet unless the user canceled the purchase flow.
     */
    private fun forwardBillingResponse(billingResponse: BillingResponse) {
        // USER_CANCELED means the user dismissed the purchase; every other code, OK included,
        // shows the sheet, and runOnUiThread keeps the fragment transaction on the main thread.
        if (billingResponse.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            runOnUiThread { showBillingDialog(this, billingResponse) }
        }
    }

    private fun showBillingDialog(
        host: BillingHost,
        billingResponse: BillingResponse
    ) {
        // Any open info sheet is dismissed first so the premium sheet, which receives the raw
        // response code, stands alone.
        host.infoSheet?.dismiss()
        val sheet = PremiumBottomSheetFragment(billingResponse.responseCode)

        sheet.show(host.supportFragmentManager, PremiumBottomSheetFragment::class.java.simpleName)
    }

    /**
     * Launches a coroutine that, unless the event was already handled, passes the signed-in
     * user to [purchaseViewModel] and registers the purchases known to [BillingClientLifecycle].
     */
    private fun launchPurchaseSync(event: BillingEvent<*>) = appScope.launch {
        // The hasBeenHandled check, followed by getContentIfNotHandled marking the event handled,
        // means a repeated delivery of the same event syncs nothing. Content that is not a String
        // or null throws ClassCastException at the cast.
        if (!event.hasBeenHandled) {
            purchaseViewModel.userChanged(event.getContentIfNotHandled() as String?)
            // Reads the current .value snapshots when the call is made; purchases that arrive
            // later are not part of this sync.
            registerPurchases(
                inAppPurchases = billingClientLifecycle.inAppPurchases.value,
                oldSubscriptions = billingClientLifecycle.subscriptionPurchases.value
            )
        }
    }

    /**
     * Registers the given in-app purchases and subscription purchases with [ProductStatusViewModel]:
     * [ProductStatusViewModel.acknowledgePurchase] is used for in-app purchases, while
     * [ProductStatusViewModel.consumePurchase] is used for subscriptions.
     */
    private fun registerPurchases(inAppPurchases: List<Purchase>, oldSubscriptions: List<Purchase>) {
        // Only the first entry of products is used as the product id; an empty list throws
        // IndexOutOfBoundsException.
        inAppPurchases.forEach { purchase ->
            val productId = purchase.products[0]
            val purchaseToken = purchase.purchaseToken
            Log.d(TAG, "Register in app purchase with product: $productId")
            purchaseViewModel.acknowledgePurchase(productId, purchaseToken)
        }
        oldSubscriptions.forEach { purchase ->
            val productId = purchase.products[0]
            val purchaseToken = purchase.purchaseToken
            Log.d(
                TAG,
                "Register subscription purchase with product: $productId"
            )
            purchaseViewModel.consumePurchase(productId, purchaseToken)
        }
    }

    companion object {
        /**
         * Shared log tag for every Log call in this class.
         */
        private const val TAG = "BillingActivity"
    }
}
