/*
 * Shows a bottom-sheet dialog that offers premium plans (monthly, yearly, lifetime), a pager of
 * perks, and a purchase button. Product details from the object returned by createFeatureFlags
 * reach the plan buttons through LiveData observers, which also store product ids in the
 * activity-scoped BillingDialogViewModel for later purchase calls. The plan selection held there,
 * combined with the billing connection state, decides which panel is shown, which button is
 * highlighted and whether buying is enabled. When ProductStatusViewModel reports any purchase
 * history, a header panel replaces the plans. Remote Config is applied to the dialog view model on
 * start and fetched again when the offer key changes.
 */
package billing

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import billing.BillingDialogViewModel.BillingPeriod as PurchaseType
import com.android.billingclient.api.ProductDetails
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.PagerScreenBinding
import core.FeatureFlags
import playbilling.ConnectionStatus
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import app.billing.BillingViewModel
import app.dialog.SheetDialog
import app.livedata.ThemeUtils
import view.extensions.NightModeUtils
import utils.combineState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.launch

/**
 * The view binding exists only between onCreateView and onDestroyView, so observeBilling is
 * started from onViewCreated, after the views it writes to exist.
 */
class BillingDialog : SheetDialog() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep a destroyed
     * view tree.
     */
    private var binding: PagerScreenBinding? = null

    /**
     * Throws NullPointerException outside the view window; setBuyEnabled reads binding directly
     * instead, so it does nothing when the view is gone.
     */
    private val requireBinding: PagerScreenBinding
        get() = binding!!

    /**
     * Supplies the connection state and the product-detail maps keyed by product id; assigned in
     * onCreate so it is ready before any view observer starts.
     */
    private lateinit var billingClientLifecycle: FeatureFlags

    /**
     * Created once per fragment instance and attached to the pager again each time the view is
     * recreated.
     */
    private lateinit var billingPremiumPerksPagerAdapter: PerksPagerAdapter

    /**
     * Kept in a field so the update listener's completion callback can apply the same instance
     * again.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Removed and cleared in onDestroy, so update callbacks stop once the fragment is destroyed.
     */
    private var configUpdateRegistration: ConfigUpdateListenerRegistration? = null

    /**
     * The owner lambda scopes this to the activity, so the selection and stored product ids are
     * shared with the activity and survive recreation of the dialog.
     */
    private val dialogViewModel: BillingDialogViewModel by viewModels({ requireActivity() })
    /**
     * Also activity-scoped; it carries out purchases and the premium check used by the restore
     * button.
     */
    private val purchaseViewModel: BillingViewModel by viewModels({ requireActivity() })

    /**
     * The factory needs the application and a repository from MyApplication; the cast fails if the
     * application is another class. Being lazy, it is built on first access, after attach.
     */
    private val priceViewModel: ProductStatusViewModel by activityViewModels {
        ProductStatusViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).createGradeRepository()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the application class is MyApplication; any other class throws
        // ClassCastException here.
        billingClientLifecycle =
            (requireContext().applicationContext as MyApplication).createFeatureFlags()
        billingPremiumPerksPagerAdapter = PerksPagerAdapter(requireActivity())

        // Inside apply, this refers to the Remote Config instance, which is used both for the
        // first apply and for registering the listener.
        Firebase.remoteConfig.apply {
            remoteConfig = this
            // launchWhenStarted holds the block until the fragment is at least STARTED and pauses
            // it below that state.
            lifecycleScope.launchWhenStarted {
                dialogViewModel.applyRemoteConfig(this@apply)
            }
            // The real-time listener fires when values change on the server, not only when this
            // dialog asks for them.
            configUpdateRegistration = addOnConfigUpdateListener(object : ConfigUpdateListener {

                override fun onUpdate(configUpdate: ConfigUpdate) {
                    // Only a change to this one key triggers a refetch; updates to other keys are
                    // ignored here.
                    if (configUpdate.updatedKeys.contains("offer_subscriptions")) {
                        // fetchAndActivate makes the new values active before they are read. The
                        // completion listener runs on success and on failure, so the config is
                        // applied again in both cases.
                        this@apply.fetchAndActivate()
                            .addOnCompleteListener {
                                lifecycleScope.launchWhenStarted {
                                    /*Update config*/
                                    dialogViewModel.applyRemoteConfig(remoteConfig)
                                }
                            }
                    }
                }

                override fun onError(error: FirebaseRemoteConfigException) {
                    // Errors are only logged, and the listener stays registered for later updates.
                    Log.w(TAG, "Config update error with code: ${error.code}", error)
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root itself.
        binding = PagerScreenBinding.inflate(inflater, container, false)

        requireBinding.apply {

            // The divider style depends on night mode: alpha 0.05 with the inverse surface color
            // at night, and alpha 0.3 with the surface variant color by day.
            if (NightModeUtils.isNightMode(dividerBottom.context)) {
                dividerBottom.alpha = 0.05f
                dividerBottom.setBackgroundColor(
                    ThemeUtils.resolveThemeAttribute(
                        requireContext(),
                        R.attr.colorSurfaceInverse
                    )
                )
            } else {
                dividerBottom.alpha = 0.3f
                dividerBottom.setBackgroundColor(
                    ThemeUtils.resolveThemeAttribute(
                        requireContext(),
                        R.attr.colorSurfaceVariant
                    )
                )
            }

            materialCard.apply {
                // Fill and stroke use the same color from backgroundColor(), so the stroke does
                // not stand out from the card.
                setCardBackgroundColor(backgroundColor())
                strokeColor = backgroundColor()
            }


            //Perks Viewpager
            viewPager.adapter = billingPremiumPerksPagerAdapter
            dotsIndicator.attachTo(viewPager)

            //On dismiss button click
            iconImage.setOnClickListener(::onDismissClick)

        }

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so the destroyed views can be collected; any later requireBinding
        // call throws.
        binding = null
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so no config update can start work in a fragment that is
        // being torn down.
        configUpdateRegistration?.remove()
        configUpdateRegistration = null
        super.onDestroy()
    }


    val isDialogShowing: Boolean
        get() {
            // Returns false before the dialog exists, because dialog is null then, and also while
            // the fragment is being removed even if the window is still up.
            return dialog?.isShowing == true && !isRemoving
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding.apply {

            // Badges start hidden; the selection collector later shows only the badge for the
            // current choice.
            footerPanel.apply {
                //Hide the current purchase badges
                monthlyBadge.isVisible = false
                yearlyBadge.isVisible = false
                lifetimeBadge.isVisible = false
            }

            //Disable the purchase button until products
            //are loaded into the UI
            titleText.isEnabled = false
            // The half alpha matches the disabled look that setBuyEnabled animates to.
            titleText.alpha = 0.5f

            //Selection listeners
            footerPanel.apply {
                // Each plan button only records the selection; the selection collector then
                // redraws badges, highlights and texts.
                monthlyButton.setOnClickListener(::onMonthlyClick)
                yearlyButton.setOnClickListener(::onYearlyClick)
                lifetimeButton.setOnClickListener(::onLifetimeClick)
            }

            //Purchase button listener
            titleText.setOnClickListener(::onPurchaseClick)

            //Restore button listener
            headerPanel.restoreButton.setOnClickListener(::onRestoreClick)

            //Contact button listener
            footerPanel.contactButton.setOnClickListener(::onContactClick)
        }

        //Keep the keyboard from resizing the sheet and expand it once laid out
        val window = requireDialog().window
        // ADJUST_NOTHING keeps the window from resizing when the soft keyboard opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // This listener is never removed, so setupBottomSheet runs after every layout pass of this
        // view and expands the sheet again each time.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            setupBottomSheet()
        }

        //Observe live data inside purchase dialog
        observeBilling()

    }

    /**
     * Finds the Material bottom-sheet container by its design_bottom_sheet id, makes its
     * background transparent so only the inflated card shows, then expands it.
     */
    private fun setupBottomSheet() {
        requireDialog().findViewById<FrameLayout>(R.id.design_bottom_sheet).apply {
            setBackgroundColor(Color.TRANSPARENT)
            BottomSheetBehavior.from(this).run {
                // With isFitToContents set, the expanded height equals the content height rather
                // than the full screen.
                isFitToContents = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Lets the host check the purchases, then shows a message if no products are available
     */
    private fun showNoPurchasesDialog() = lifecycleScope.launch {
        (activity as? BillingHost)
            ?.refreshPurchases()
        // If no products are available show a message
        if (priceViewModel.inAppProducts.value.isEmpty() &&
            priceViewModel.subsProducts.value.isEmpty()
        ) {
            // The two product lists are read after the refresh call returns; if either list holds
            // any product, no dialog is shown.
            MaterialDialog(requireContext()).show {
                cornerRadius(res = R.dimen.dialog_corner_radius)
                title(R.string.title_no_purchases)
                message(R.string.message_no_purchases)
                positiveButton(R.string.one_more_try)
                // The positive button only closes the dialog; the negative button opens the
                // support page through SupportLinkLauncher.
                negativeButton(R.string.action_support_payments, click = SupportLinkLauncher(this@BillingDialog))
            }
        }
    }

    private fun setBuyEnabled(enabled: Boolean) {
        binding?.apply {
            titleText.apply {
                isEnabled = enabled
                // isEnabled changes at once, while the alpha fades to 1.0 or 0.5 over 330 ms.
                animate().alpha(if (enabled) 1.0f else 0.5f).setDuration(330L)
            }
        }
    }

    private fun observeBilling() {

        // repeatOnLifecycle cancels the three child collectors when the fragment drops below
        // STARTED and launches them again on the next start.
        lifecycleScope.launch {

            //Make these observations only when this lifecycle is at
            //least STARTED. This will cancel and restart the block
            // when the view goes to the background
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                launch {
                    // When the flag is true, the monthly and yearly buttons are shown with the
                    // loading text; when false, they are hidden and the price warning is shown.
                    // The lifetime button is not affected.
                    dialogViewModel.getOfferEnabled().collect { isLoading ->

                        requireBinding.footerPanel.apply {
                            monthlyButton.isVisible = isLoading
                            yearlyButton.isVisible = isLoading
                            statusText.setText(if (isLoading) R.string.loading_products else R.string.prices_warning)
                        }

                    }
                }

                launch {
                    // Both history flags are combined into one pair, so the layout is always
                    // decided from the two values together.
                    combineState(
                        priceViewModel.inAppHistory,
                        priceViewModel.subsHistory,
                        lifecycleScope,
                        SharingStarted.WhileSubscribed()
                    ) { inApp: Boolean, subs: Boolean -> inApp to subs }
                        .collect { (inApp, subs) ->

                            //Toggle the layouts visibility depending on the user state
                            if (inApp || subs) {
                                // Any purchase history hides the plans and actions and shows the
                                // header panel. The restore button appears only when there is no
                                // one-time history: for example, subs true and inApp false shows
                                // it, while inApp true hides it.
                                requireBinding.apply {
                                    footerPanel.root.isVisible = false
                                    actionsLayout.isVisible = false

                                    //Replace the plans with the header panel
                                    headerPanel.root.isVisible = true
                                    headerPanel.restoreButton.isVisible = !inApp
                                    headerPanel.icon.setImageResource(R.drawable.v_thumbs_up_check)
                                }
                            } else {
                                // With no history at all, the plans return and the header panel is
                                // hidden.
                                requireBinding.apply {
                                    footerPanel.root.isVisible = true
                                    actionsLayout.isVisible = true

                                    //Replace the header panel with the plans
                                    headerPanel.root.isVisible = false
                                }
                            }

                        }
                }

                launch {
                    // Each change to either the selection or the connection state redraws the
                    // whole footer from scratch.
                    combineState(
                        dialogViewModel.getSelection(),
                        billingClientLifecycle.connectionState,
                        lifecycleScope,
                        SharingStarted.WhileSubscribed()
                    ) { state: PurchaseType?, connection: ConnectionStatus ->
                        state to connection
                    }
                        .collect { (purchaseState, connectionStatus) ->

                            requireBinding.apply {

                                // All three panels are hidden first, so the when below leaves
                                // exactly one of them visible.
                                progressPanel.root.isVisible = false
                                dotsPanel.root.isVisible = false
                                footerLayout.isVisible = false

                                // The else branch covers CONNECTED and any status other than the
                                // two listed.
                                when (connectionStatus) {
                                    ConnectionStatus.NOT_CONNECTED -> {
                                        progressPanel.root.isVisible = true
                                        toolbarLayout.isVisible = false
                                    }
                                    ConnectionStatus.FAILED_TO_CONNECT -> {
                                        dotsPanel.root.isVisible = true
                                        toolbarLayout.isVisible = false
                                    }
                                    else -> {
                                        footerLayout.isVisible = true
                                        toolbarLayout.isVisible = true
                                    }
                                }

                                // An empty text hides primaryText below, for example when the
                                // product details are not loaded yet.
                                var statusFormattedText = ""

                                // Transitions and badges are reset on each pass, so after this
                                // pass only the selected button stays highlighted.
                                footerPanel.apply {
                                    //Reset all button transitions
                                    monthlyButton.background.let { if (it is TransitionDrawable) it.resetTransition() }
                                    yearlyButton.background.let { if (it is TransitionDrawable) it.resetTransition() }
                                    lifetimeButton.background.let { if (it is TransitionDrawable) it.resetTransition() }

                                    //Stop showing the current purchase badge
                                    monthlyBadge.isVisible = false
                                    yearlyBadge.isVisible = false
                                    lifetimeBadge.isVisible = false
                                }

                                // A null selection falls to the empty branch: every button stays
                                // reset and primaryText keeps its previous content.
                                when (purchaseState) {

                                    // startTransition(330) animates the button background to its
                                    // second layer over 330 ms; the as? cast skips this when the
                                    // background is not a TransitionDrawable.
                                    PurchaseType.MONTHLY -> {
                                        //Show the current purchase badge
                                        requireBinding.footerPanel.monthlyBadge.isVisible = true

                                        //Transition to defined button state
                                        (requireBinding.footerPanel.monthlyButton.background as? TransitionDrawable)?.startTransition(
                                            330
                                        )

                                        // The map is read directly at collection time; if the
                                        // monthly details have not arrived yet, the text stays
                                        // empty and primaryText is hidden.
                                        val product =
                                            billingClientLifecycle.subsProducts
                                                .value?.get("premium_monthly_v3")

                                        if (product != null) {
                                            statusFormattedText = getString(
                                                R.string.status_message_subscribed_monthly,
                                                getLowestPriceText(product)
                                            )
                                        }

                                        //Set the layout text content and visibility
                                        primaryText.text = statusFormattedText
                                        // isNotBlank hides the line whenever no product details
                                        // were found.
                                        primaryText.isVisible = statusFormattedText.isNotBlank()
                                    }

                                    PurchaseType.YEARLY -> {
                                        //Show the current purchase badge
                                        requireBinding.footerPanel.yearlyBadge.isVisible = true

                                        //Transition to defined button state
                                        (requireBinding.footerPanel.yearlyButton.background as? TransitionDrawable)?.startTransition(
                                            330
                                        )

                                        // Same lookup as the monthly branch, using the yearly
                                        // product id.
                                        val product =
                                            billingClientLifecycle.subsProducts
                                                .value?.get("premium_yearly_v3")

                                        if (product != null) {
                                            statusFormattedText = getString(
                                                R.string.status_message_subscribed_yearly,
                                                getLowestPriceText(product)
                                            )
                                        }

                                        //Set the layout text content and visibility
                                        primaryText.text = statusFormattedText
                                        primaryText.isVisible = statusFormattedText.isNotBlank()
                                    }

                                    PurchaseType.LIFETIME -> {
                                        //Show the current purchase badge
                                        requireBinding.footerPanel.lifetimeBadge.isVisible = true

                                        //Transition to defined button state
                                        (requireBinding.footerPanel.lifetimeButton.background as? TransitionDrawable)?.startTransition(
                                            330
                                        )

                                        // The lifetime price is taken straight from the one-time
                                        // offer's formatted price, because it has no subscription
                                        // phases to compare.
                                        val price =
                                            billingClientLifecycle.lifetimeProducts
                                                .value?.get("premium_lifetime")?.oneTimePurchaseOfferDetails?.formattedPrice

                                        price?.let {
                                            statusFormattedText = it
                                        }

                                        //Set the layout text content and visibility
                                        primaryText.text = if (statusFormattedText.isBlank()) {
                                            // A blank price leaves the text empty. Otherwise the
                                            // price, such as 9.99, is placed into the lifetime
                                            // status message.
                                            statusFormattedText
                                        } else {
                                            getString(
                                                R.string.status_message_paying_lifetime,
                                                statusFormattedText
                                            )
                                        }
                                        primaryText.isVisible = statusFormattedText.isNotBlank()
                                    }

                                    else -> {}
                                }

                                // Buying is enabled only when CONNECTED and a plan is selected;
                                // for example, FAILED_TO_CONNECT with MONTHLY selected leaves it
                                // disabled.
                                setBuyEnabled(
                                    connectionStatus == ConnectionStatus.CONNECTED && purchaseState != null
                                )
                            }
                        }
                }
            }
        }

        // Observe lifetime product details
        billingClientLifecycle.lifetimeProducts.observe(this@BillingDialog.viewLifecycleOwner) {
            // The observer is bound to the view lifecycle and removed in onDestroyView. The field
            // receives the product id, or null when the key is missing, and onPurchaseClick later
            // passes that value to the purchase call.
            it["premium_lifetime"].let { lifetime ->
                dialogViewModel.lifetimePrice = lifetime?.productId
                bindLifetimePlan(lifetime)
            }
        }

        // Observe subscription product details
        billingClientLifecycle.subsProducts.observe(this@BillingDialog.viewLifecycleOwner) {
            // A missing key stores null and binds that plan as not available.
            it["premium_monthly_v3"].let { monthly ->
                dialogViewModel.monthlyPrice = monthly?.productId
                bindMonthlyPlan(monthly)
            }
            it["premium_yearly_v3"].let { yearly ->
                dialogViewModel.yearlyPrice = yearly?.productId
                bindYearlyPlan(yearly)
            }
        }
    }

    private fun hasFreeTrial(product: ProductDetails): Boolean {
        // Returns false when there are no subscription offers (null list) as well as when no offer
        // has the id free-trial.
        return product.subscriptionOfferDetails?.any { it.offerId == "free-trial" } == true
    }

    /**
     * Returns the formatted price of the cheapest base offer (offers without an id).
     */
    private fun getLowestPriceText(product: ProductDetails): String? {
        // Only base offers, those with a null offerId, are kept. Each one is reduced to its
        // highest-priced phase, and the offer whose top phase is lowest wins. Example: offer A has
        // phases of 0 and 4,990,000 micros and counts as 4,990,000; offer B has a single 3,990,000
        // phase and wins. With no base offers, or when the winner has no phases, the result is
        // null.
        return product.subscriptionOfferDetails
            ?.filter { it.offerId == null }
            ?.map { offerDetails ->
                offerDetails.pricingPhases.pricingPhaseList.sortedBy {
                    // Phases are sorted in ascending price, so lastOrNull picks the most expensive
                    // one; an introductory phase followed by a full-price phase yields the full
                    // price.
                    it.priceAmountMicros
                }.map {
                    it.priceAmountMicros to it.formattedPrice
                }.lastOrNull()
            }
            ?.minByOrNull { it?.first ?: Long.MAX_VALUE }
            ?.let {
                it.second
            }
    }

    /**
     * A null product shows the not-available text and disables the button at half alpha; otherwise
     * the one-time formatted price is shown and the button is enabled.
     */
    private fun bindLifetimePlan(product: ProductDetails?) {
        requireBinding.footerPanel.apply {
            product?.apply {
                lifetimePriceText.text = oneTimePurchaseOfferDetails?.formattedPrice
                lifetimeButton.isEnabled = true
                lifetimeButton.alpha = 1f
            } ?: let {
                lifetimePriceText.setText(R.string.pricing_not_available)
                lifetimeButton.isEnabled = false
                lifetimeButton.alpha = 0.5f
            }
        }
    }

    /**
     * The price is joined with the month label as price / month. The trial text is shown only when
     * a free-trial offer exists; a null product disables the plan and hides that text.
     */
    private fun bindMonthlyPlan(product: ProductDetails?) {
        requireBinding.footerPanel.apply {
            product?.run {

                val monthly = getLowestPriceText(product)
                val month = getString(R.string.text_month)
                monthlyPriceText.text = String.format("%s / %s", monthly, month)

                monthlyButton.isEnabled = true
                monthlyButton.alpha = 1f

                //If monthly plan has free trial then display
                // and update monthly trial text
                monthlyTrialText.isVisible = hasFreeTrial(product)

            } ?: let {
                monthlyPriceText.setText(R.string.pricing_not_available)
                monthlyButton.isEnabled = false
                monthlyButton.alpha = 0.5f

                monthlyTrialText.isVisible = false
            }
        }
    }

    /**
     * Mirrors bindMonthlyPlan, using the year label and the yearly views.
     */
    private fun bindYearlyPlan(product: ProductDetails?) {
        requireBinding.footerPanel.apply {
            product?.run {

                val yearly = getLowestPriceText(product)
                val year = getString(R.string.text_year)
                yearlyPriceText.text = String.format("%s / %s", yearly, year)

                yearlyButton.isEnabled = true
                yearlyButton.alpha = 1f

                //If yearly plan has free trial then display
                // and update yearly trial text
                yearlyTrialText.isVisible = hasFreeTrial(product)
            } ?: let {
                yearlyPriceText.setText(R.string.pricing_not_available)
                yearlyButton.isEnabled = false
                yearlyButton.alpha = 0.5f

                yearlyTrialText.isVisible = false
            }
        }
    }

    /**
     * getItemCount and createFragment both call getPerks on each use, so positions line up only if
     * that list keeps the same size and order between calls.
     */
    private inner class PerksPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

        override fun getItemCount(): Int = BillingPremiumPerk.getPerks().size

        override fun createFragment(position: Int): Fragment {
            return PerkInfoFragment.newInstance(BillingPremiumPerk.getPerks()[position])
        }
    }

    /**
     * Called when the user taps on the dismiss control.
     */
    private fun onDismissClick(ignored: View) {
        dismiss()
    }


    /**
     * Called when the user taps on the purchase control.
     */
    private fun onPurchaseClick(ignored: View) {
        // Reads the current selection. Null does nothing, and so does a selected plan whose stored
        // id is still null because its details never arrived. Subscriptions go through
        // purchaseProduct, and lifetime goes through launchPurchase.
        when (dialogViewModel.getSelection().value) {
            PurchaseType.MONTHLY -> {
                dialogViewModel.monthlyPrice?.let {
                    purchaseViewModel.purchaseProduct(
                        product = it
                    )
                }
            }
            PurchaseType.YEARLY -> {
                dialogViewModel.yearlyPrice?.let {
                    purchaseViewModel.purchaseProduct(
                        product = it
                    )
                }
            }
            PurchaseType.LIFETIME -> {
                dialogViewModel.lifetimePrice?.let {
                    purchaseViewModel.launchPurchase(product = it)
                }
            }
            else -> {}
        }
    }

    /**
     * Called when the user taps on the monthly product.
     */
    private fun onMonthlyClick(ignored: View) {
        // Only the selection changes here; the combined collector reacts and redraws the footer.
        dialogViewModel.selectBilling(PurchaseType.MONTHLY)
    }

    /**
     * Called when the user taps on the yearly product.
     */
    private fun onYearlyClick(ignored: View) {
        dialogViewModel.selectBilling(PurchaseType.YEARLY)
    }

    /**
     * Called when the user taps on the lifetime product.
     */
    private fun onLifetimeClick(ignored: View) {
        dialogViewModel.selectBilling(PurchaseType.LIFETIME)
    }

    /**
     * Called when the user taps on the restore control.
     */
    private fun onRestoreClick(ignored: View) {
        // Restore runs the premium check; any resulting history change reaches the layout through
        // the history collector.
        purchaseViewModel.checkPremium()
    }

    /**
     * Called when the user taps on the contact support control.
     */
    private fun onContactClick(ignored: View) {
        // The contact button refreshes purchases first and offers the no-purchases dialog, rather
        // than opening support directly.
        showNoPurchasesDialog()
    }

    /**
     * A callable class lets the dialog button hold a function object; it keeps a reference to this
     * fragment to open the support page.
     */
    private class SupportLinkLauncher(private val dialog: BillingDialog) : (MaterialDialog) -> Unit {
        override fun invoke(it: MaterialDialog) = dialog.openSupportPage(it)
    }

    /**
     * Opens the support page with ACTION_VIEW; if no activity can handle it, the error is logged
     * and nothing else happens.
     */
    private fun openSupportPage(ignored: MaterialDialog) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://app.example/support/payments")
                )
            )
        } catch (ex: ActivityNotFoundException) {
            Log.e(TAG, "Could not launch a browser.", ex)
        }
    }

    companion object {
        /**
         * Log tag used for config update errors and browser launch failures.
         */
        const val TAG = "BillingDialog"
    }
}
