/*
 * Hosts the app's main screen: it picks which content fragment to show, keeps the toolbar title,
 * navigation rail and drawer in step with that choice, and runs startup work such as theme,
 * billing, remote config, consent and ads. Every navigation request goes through navigateTo, which
 * records the choice in the shared TimetableViewModel and a back-stack history, removes the
 * current fragment, then posts fragmentSwitchTask to add the new one. observeViewModels collects
 * the view-model state and updates title, rail selection and the drawer fragment. Ads start only
 * after the consent flow ends, and later ad calls pass the shared isStarted flag and a freshly
 * fetched subscription status.
 */
package zalbevik.android.gradehelper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.elevation.SurfaceColors
import com.google.android.material.navigation.NavigationBarView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import kotlinx.coroutines.launch
import admob.AdMobManager
import ads.AdListener
import app.databinding.MainActivityBinding
import zalbevik.android.gradehelper.setup.SetupActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import zalbevik.android.gradehelper.workers.AppWidgetUpdateWatchDogWorker
import zalbevik.android.gradehelper.workers.NotificationDailyWatchDogWorker
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.setTopMargin
import app.dialog.AboutDialog
import helpers.AppLiveDataSetup
import app.livedata.AppRater
import app.livedata.ThemeUtils
import presentation.timetable.dialog.CollaborativeTimetableHandleInvitationBottomSheetFragment as InvitationDialog
import app.startup.VersionMigrator
import app.navigation.NavigationHistory
import app.navigation.NavigationIdentifier
import preferences.AppPreferences
import storage.DataUriHandler
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel
import app.widgets.glance.WidgetTextRenderer

class MainActivity : BillingHost(), UpdatedCustomerInfoListener,
    NavigationDrawerFragment.DrawerCallbacks {

    /**
     * Set only after the first-setup check in onCreate passes, so code reached after that early
     * return must not read it.
     */
    private lateinit var binding: MainActivityBinding
    private lateinit var consentInformation: ConsentInformation
    private lateinit var adMobManager: AdMobManager

    private val navigationHistory = NavigationHistory()

    private val handler = Handler(Looper.getMainLooper())

    private var navigationDrawerFragment: NavigationDrawerFragment? = null

    /**
     * Non-null only when the inflated layout's root view is itself a DrawerLayout, so every drawer
     * call must tolerate its absence.
     */
    private val drawerLayout: DrawerLayout?
        get() =
            if (binding.root is DrawerLayout) binding.root as DrawerLayout
            else null

    val hasDrawer: Boolean
        get() = drawerLayout != null

    /**
     * True when the inflated layout variant contains a navigationRail, since that binding property
     * is nullable.
     */
    val hasBottomNavigation: Boolean
        get() = binding.navigationRail != null

    /** At least 600 dp on the shorter side (MainActivityFragment asks). */
    fun isLargeScreen(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    fun isLandscape(): Boolean =
        resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /**
     * Built lazily on first access; the cast requires the application object to be MyApplication,
     * whose stores feed the factory.
     */
    private val viewModel: TimetableViewModel by viewModels {
        val myApp = application as MyApplication
        ScheduleViewModelFactory2(
            application,
            myApp.plannerRepository,
            myApp.eventRepository,
            myApp.timetableRepository,
            myApp.collaborativeRepository,
            myApp.lessonRepository,
            myApp.holidayRepository
        )
    }

    /**
     * Resolves the starting screen in priority order: an explicit intent extra, then the code
     * saved by onSaveInstanceState, then the app default.
     */
    private fun getInitialNavigationIdentifier(savedInstanceState: Bundle?): NavigationIdentifier? {
        // 1. Check intent override first
        val intentOverride = NavigationIdentifier.fromCode(
            intent.getIntExtra(
                "k_override_identifier",
                NavigationIdentifier.NONE.code
            )
        )
        // A missing extra falls back to NONE's code, so it only wins when a real identifier was
        // supplied.
        if (intentOverride != NavigationIdentifier.NONE) return intentOverride

        // 2. Check saved state
        val savedState = savedInstanceState?.let {
            NavigationIdentifier.fromCode(it.getInt("selected_navigation_identifier", NavigationIdentifier.NONE.code))
        }
        // Uses the same key that onSaveInstanceState writes, so the two must stay in sync.
        if (savedState != null && savedState != NavigationIdentifier.NONE) return savedState

        // 3. Fall back to the default identifier
        return NavigationIdentifier.getDefault(this)
    }

    /**
     * Public entry point that never closes the drawer and always uses the delayed, animated
     * switch.
     */
    fun navigateTo(identifier: NavigationIdentifier) {
        navigateTo(identifier, false, false)
    }

    /**
     * Some identifiers trigger actions instead of screens; they never touch the view-model state
     * or the history. All others swap the content fragment.
     */
    private fun navigateTo(id: NavigationIdentifier, fromDrawer: Boolean, instant: Boolean) {
        when (id) {
            NavigationIdentifier.ADS -> {
                drawerLayout?.closeDrawer(GravityCompat.START)
                // The 320 ms delay lets the drawer close before the next UI appears; the same
                // delay is used for fragment switches.
                handler.postDelayed({ showInfoSheet() }, 320)
            }

            NavigationIdentifier.APPLE -> {
                drawerLayout?.closeDrawer(GravityCompat.START)
                handler.postDelayed({ showProgressDialog() }, 320)
            }

            NavigationIdentifier.HELP_FEEDBACK -> {
                val intent = Intent(Intent.ACTION_SENDTO)
                // The feedback action only hands a SENDTO intent to a chooser; the current screen
                // stays as it is.
                intent.data = Uri.parse(AboutDialog.buildFeedbackUri(this))
                startActivity(Intent.createChooser(intent, getString(R.string.help)))
            }

            else -> {
                // Close the drawer when navigating from it
                if (fromDrawer)
                    drawerLayout?.closeDrawer(GravityCompat.START)

                // no-op if already showing this item
                if (
                    supportFragmentManager.findFragmentById(R.id.container_content) != null &&
                    viewModel.navigationState.value == id
                ) return

                // Record in viewmodel
                viewModel.setNavigationState(id)

                // Each successful navigation is pushed here, and onBackPressed reads this history
                // to step back.
                navigationHistory.push(id)

                // Remove current fragment
                supportFragmentManager.findFragmentById(R.id.container_content)?.let {
                    // The old fragment is removed at once, so the container stays empty until the
                    // switch task runs.
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }

                // Schedule the content fragment switch
                fragmentSwitchTask.setIdentifier(id)
                // One task object is reused, so a run reads whichever identifier was set last, not
                // the one set when it was posted; instant start-up uses post so no 320 ms gap
                // appears.
                if (instant) handler.post(fragmentSwitchTask)
                else handler.postDelayed(fragmentSwitchTask, 320)
            }
        }
    }

    /**
     * Called by the purchases SDK because onCreate registers this activity as its customer-info
     * listener.
     */
    override fun onReceived(customerInfo: CustomerInfo) {
        // Delegate to ViewModel
        purchaseViewModel.onCustomerInfoUpdated(customerInfo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // Only successful results for request code 1002 reach the handler, which receives
                // the returned intent's data Uri.
                DataUriHandler.handle(this, data!!.data)
            }
        }
    }

    override fun onItemSelected(identifier: NavigationIdentifier, fromDrawer: Boolean) {
        navigateTo(identifier, fromDrawer, false)
    }

    /**
     * Each ad callback starts a coroutine tied to the activity's lifecycle and fetches the
     * subscription status before telling adMobManager, so the manager always gets a current
     * status.
     */
    private val adListener: AdListener = object : AdListener() {
        override fun onAdClosed() {
            lifecycleScope.launch {
                val isSubscribed = purchaseViewModel.fetchStatus()
                adMobManager.onAdClosed(this@MainActivity, isSubscribed)
            }
        }

        public override fun onAdLoaded() {
            lifecycleScope.launch {
                val isSubscribed = purchaseViewModel.fetchStatus()
                // isStarted is passed so the manager knows whether the activity is in the
                // foreground when the ad finishes loading.
                adMobManager.onAdLoaded(this@MainActivity, isStarted, isSubscribed)
            }
        }
    }

    /**
     * Reached only from onConsentUpdateResult, so ads are wired only after the consent flow has
     * finished, whether or not the form reported an error.
     */
    private fun initAds() {
        adMobManager.setAdListener(adListener)

        lifecycleScope.launch {
            val isSubscribed = purchaseViewModel.fetchStatus()
            adMobManager.onResumed(this@MainActivity, isStarted, isSubscribed)
        }
    }

    /**
     * Abstract Runnable for navigation transition managing.
     * A value must be assigned with setIdentifier
     * in order to display the correct view.
     */
    abstract class NavigationSwitchTask : Runnable {
        /**
         * Stays null until setIdentifier is called; the switch task's else branch then shows an
         * empty Fragment.
         */
        private var currentIdentifier: NavigationIdentifier? = null

        fun getIdentifier(): NavigationIdentifier? = currentIdentifier

        fun setIdentifier(identifier: NavigationIdentifier) {
            currentIdentifier = identifier
        }
    }

    /**
     * Runs on the main looper through handler. It replaces the container content with the fragment
     * class mapped from the last set identifier, using a fade.
     */
    private val fragmentSwitchTask: NavigationSwitchTask = object : NavigationSwitchTask() {
        override fun run() {
            // Open new fragment
            supportFragmentManager.beginTransaction().apply {
                // Set animations
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out)

                // Set fragment
                when (getIdentifier()) {
                    // replace passes no arguments bundle and no tag, so each screen fragment is
                    // created fresh with its default state.
                    NavigationIdentifier.HOME -> replace(
                        R.id.container_content,
                        TimetableFragment::class.java,
                        null,
                        null
                    )

                    NavigationIdentifier.AGENDA -> replace(
                        R.id.container_content,
                        agenda.CalendarFragment::class.java,
                        null,
                        null
                    )

                    NavigationIdentifier.CALENDAR -> replace(
                        R.id.container_content,
                        planner2.CalendarFragment::class.java,
                        null,
                        null
                    )

                    NavigationIdentifier.TIMETABLE -> replace(
                        R.id.container_content,
                        timetable.TimetableFragment::class.java,
                        null,
                        null
                    )

                    // The GRADES screen is served by the GradeSortOptions class.
                    NavigationIdentifier.GRADES -> replace(
                        R.id.container_content,
                        GradeSortOptions::class.java,
                        null,
                        null
                    )

                    NavigationIdentifier.SUBJECTS -> replace(
                        R.id.container_content,
                        SubjectsFragment::class.java,
                        null,
                        null
                    )

                    // ATTENDANCE and RECORDINGS are reachable only through navigateTo or the
                    // drawer, because handleNavigationItem has no rail ids for them.
                    NavigationIdentifier.ATTENDANCE -> replace(R.id.container_content, AttendanceFragment::class.java, null, null)

                    NavigationIdentifier.TEACHERS -> replace(
                        R.id.container_content,
                        TeacherListFragment::class.java,
                        null,
                        null
                    )

                    NavigationIdentifier.RECORDINGS -> replace(R.id.container_content, RecordingsFragment::class.java, null, null)

                    NavigationIdentifier.SETTINGS -> replace(
                        R.id.container_content,
                        SettingsFragment::class.java,
                        null,
                        null
                    )

                    else -> replace(R.id.container_content, Fragment::class.java, null, null)
                }

                // Commit changes
                commit()
            }
        }
    }

    /**
     * Adapts the rail's item-selected callback to handleNavigationItem.
     */
    private val navigationItemListener =
        NavigationBarView.OnItemSelectedListener { item: MenuItem -> this.handleNavigationItem(item) }

    /**
     * Returning true tells NavigationBarView to show the item as selected. Unknown ids return
     * false, so the rail selection stays unchanged.
     */
    private fun handleNavigationItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_agenda -> {
                navigateTo(NavigationIdentifier.AGENDA); return true
            }
            R.id.nav_calendar -> {
                navigateTo(NavigationIdentifier.CALENDAR); return true
            }
            R.id.nav_home -> {
                navigateTo(NavigationIdentifier.HOME); return true
            }
            R.id.nav_grades -> {
                navigateTo(NavigationIdentifier.GRADES); return true
            }
            R.id.nav_teachers -> {
                navigateTo(NavigationIdentifier.TEACHERS); return true
            }
            R.id.nav_settings -> {
                navigateTo(NavigationIdentifier.SETTINGS); return true
            }
            R.id.nav_timetable -> {
                navigateTo(NavigationIdentifier.TIMETABLE); return true
            }
            else -> return false
        }
    }

    /**
     * Start-up order matters: edge-to-edge is enabled before super.onCreate, and the theme is
     * applied before any view is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Enable edge-to-edge
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // Apply theme
        ThemeManager.applyThemeOption(this)


        // Initialize AdMob
        adMobManager = AdMobManager.instance
        // Uses the shared AdMobManager instance; onDestroy later calls release on it.
        adMobManager.initialize()

        // Register Billing LifecycleObserver
        lifecycle.addObserver(billingClientLifecycle)

        // Routes purchase-state changes to onReceived for as long as this listener stays
        // registered.
        Purchases.sharedInstance.updatedCustomerInfoListener = this

        // Version migration
        VersionMigrator.migrate(this)

        // Remote configuration setup
        val remoteConfig = Firebase.remoteConfig
        // Defaults are set before fetchAndActivate, so reads return the XML values until a fetch
        // activates remote ones.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()

        // Redirect to setup activity on first app run
        if (!AppPreferences.getPreferences(this).getBoolean("completed_first_setup", false)) {
            // On a first run the activity hands over to setup and stops here. onDestroy still
            // runs, so it may use only fields set before this point, such as adMobManager and
            // handler.
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }

        // Seeds the view model before the UI exists; after recreation the value restored from
        // saved state wins over the default.
        viewModel.setNavigationState(getInitialNavigationIdentifier(savedInstanceState))

        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar menu is left out while the drawer is open. Every item selection returns
        // true, so this provider consumes all menu clicks.
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                if (navigationDrawerFragment != null && navigationDrawerFragment!!.isDrawerOpen()) return

                menuInflater.inflate(R.menu.toolbar_activity_main, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return true
            }
        })

        // The rail is transparent so the root background set below shows through it.
        binding.navigationRail?.setBackgroundColor(Color.TRANSPARENT)
        binding.navigationRail?.setOnItemSelectedListener(navigationItemListener)

        // Layouts without a drawer paint the root with a surface colour: SURFACE_0 in night mode
        // and SURFACE_1 otherwise.
        if (!hasDrawer) binding.root.setBackgroundColor(
            if (NightModeUtils.isNightMode(this))
                SurfaceColors.SURFACE_0.getColor(this)
            else SurfaceColors.SURFACE_1.getColor(this)
        )

        setSupportActionBar(binding.toolbar)

        AppLiveDataSetup.setup(this)

        StatusBarColorizer.colorize(
            this,
            true,
            ThemeUtils.resolveThemeAttribute(this, R.attr.colorSurface)
        )

        // Insets are handled on the toolbar because edge-to-edge drawing lets content extend under
        // the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, this::applyWindowInsets)

        // The drawer fragment comes from the layout; setUpDrawer receives a null drawer in layouts
        // without one.
        navigationDrawerFragment =
            supportFragmentManager.findFragmentById(R.id.navigation_drawer) as NavigationDrawerFragment?
        navigationDrawerFragment?.setUpDrawer(drawerLayout, binding.toolbar)

        // instant=true means the first screen is shown on the next loop pass, without the 320 ms
        // delay; HOME is used if the state is null.
        navigateTo(
            viewModel.navigationState.value ?: NavigationIdentifier.HOME,
            false,
            true
        )

        AppRater.maybeShowRatingDialog(this)

        // Both watchdog workers are enqueued on every creation that passes the setup check.
        NotificationDailyWatchDogWorker.enqueue(this)

        AppWidgetUpdateWatchDogWorker.enqueue(this)

        // Request notification permission on Android 13+
        requestNotificationPermission()

        // Observe ViewModels
        observeViewModels()

        // Create a ConsentRequestParameters object.
        val params = ConsentRequestParameters.Builder().build()

        // The consent update runs asynchronously. On success it may show a form and then starts
        // ads; on failure it only logs, and initAds is not reached from that path.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            { requestConsentAndInit() },
            { formError -> logConsentError(formError) }

        )

        // When consent from an earlier session already allows ads, the listener is attached at
        // once rather than waiting for the update to finish.
        if (consentInformation.canRequestAds()) adMobManager.setAdListener(adListener)

        handleIntent(intent)
    }

    // The permission result is ignored
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
     * versions skip the request.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * VIEW intents with a data Uri are treated as invitations: the Uri's last path segment is the
     * invite id given to the dialog. Other intents are ignored.
     */
    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val data = intent.data

        if (action == Intent.ACTION_VIEW && data != null) {
            val inviteId = data.lastPathSegment
            if (inviteId != null) {
                val dialog = InvitationDialog()
                dialog.removeInvitation(inviteId)
                dialog.show(supportFragmentManager, InvitationDialog::class.simpleName)
            }
        }
    }

    /**
     * Moves the toolbar down by the system-bar top inset. Insets are returned unconsumed so other
     * views still receive them.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarInsets = insets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )
        val params = binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) params.setTopMargin(
            systemBarInsets.top
        )

        return insets
    }

    private fun logConsentError(formError: FormError) {
        Log.w(
            "MainActivity",
            String.format("%s: %s", formError.errorCode, formError.message)
        )
    }

    /**
     * Shows the consent form only if the SDK reports one is required; the callback fires either
     * way and may carry an error.
     */
    private fun requestConsentAndInit() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            this
        ) { formError -> onConsentUpdateResult(formError) }
    }

    /**
     * A form error is logged but never blocks ad initialisation.
     */
    private fun onConsentUpdateResult(loadAndShowError: FormError?) {
        if (loadAndShowError != null) {
            Log.w(
                "MainActivity",
                String.format("%s: %s", loadAndShowError.errorCode, loadAndShowError.message)
            )
        }
        initAds()
    }

    /**
     * Collection runs only while the activity is at least STARTED and restarts on each return to
     * the foreground, so the UI is resynced after every stop.
     */
    private fun observeViewModels() {
        // Observe Navigation State
        lifecycleScope.launch {
            // The block is cancelled on stop and run again on start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.navigationState.collect { id ->
                    if (
                        id != NavigationIdentifier.AGENDA &&
                        id != NavigationIdentifier.CALENDAR &&
                        id != NavigationIdentifier.TIMETABLE
                    ) {
                        // AGENDA, CALENDAR and TIMETABLE keep whatever toolbar title is currently
                        // set; a null id clears the title.
                        supportActionBar?.title = id?.let { identifier -> getString(identifier.titleRes) } ?: ""
                    }

                    // Setting selectedItemId fires the rail listener, which re-enters navigateTo.
                    // There the same-item check stops it when a content fragment is present.
                    when (id) {
                        NavigationIdentifier.AGENDA -> binding.navigationRail?.selectedItemId =
                            R.id.nav_agenda

                        NavigationIdentifier.CALENDAR -> binding.navigationRail?.selectedItemId =
                            R.id.nav_calendar

                        NavigationIdentifier.TIMETABLE -> binding.navigationRail?.selectedItemId =
                            R.id.nav_timetable

                        NavigationIdentifier.HOME -> binding.navigationRail?.selectedItemId =
                            R.id.nav_home

                        NavigationIdentifier.GRADES -> binding.navigationRail?.selectedItemId =
                            R.id.nav_grades

                        NavigationIdentifier.TEACHERS -> binding.navigationRail?.selectedItemId =
                            R.id.nav_teachers

                        NavigationIdentifier.SETTINGS -> binding.navigationRail?.selectedItemId =
                            R.id.nav_settings

                        else -> {}
                    }

                    // Notify navigator fragment of actual selected navigation item
                    supportFragmentManager.setFragmentResult(
                        "key_select_navigation_identifier",
                        bundleOf("result_select_navigation_identifier" to id)
                    )
                }
            }
        }


    }

    /**
     * Sends an empty result under the close-menu key whenever the drawer opens.
     */
    override fun onDrawerOpened() {
        supportFragmentManager.setFragmentResult("key_menu_close", bundleOf())
    }

    /**
     * Ads are resumed on every resume, including before consent initialisation has run.
     */
    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            val isSubscribed = purchaseViewModel.fetchStatus()
            adMobManager.onResumed(this@MainActivity, isStarted, isSubscribed)
        }
    }

    /**
     * Only a non-null state is saved. Without it, getInitialNavigationIdentifier falls back to the
     * default.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        viewModel.navigationState.value?.let {
            outState.putInt("selected_navigation_identifier", it.code)
        }
    }

    /**
     * Back handling order: an open drawer closes first, then the navigation history is used, and
     * only then the default back behaviour.
     */
    override fun onBackPressed() {
        // First: check if drawer is open
        if (drawerLayout != null && drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout?.closeDrawer(GravityCompat.START)
            return
        }

        // Second: try to navigate back to previous fragment
        val previous = navigationHistory.goBack()
        // A NONE or empty history entry falls through to the system back action, which finishes
        // the activity.
        if (previous != null && previous != NavigationIdentifier.NONE) {
            // Going back uses the public navigateTo, so it also pushes onto the history again.
            navigateTo(previous)
            return
        }

        super.onBackPressed()
    }

    /**
     * Forwards permission results to every attached fragment, because results are delivered to the
     * activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        for (f: Fragment? in supportFragmentManager.fragments)
            f?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()

        // isStarted lives in the companion object, so every MainActivity instance in the process
        // shares this one flag.
        startedCount++
        isStarted = true
    }

    override fun onStop() {
        super.onStop()

        startedCount--
        isStarted = startedCount > 0

        // Widgets are redrawn each time the activity leaves the foreground.
        WidgetTextRenderer.refreshWidgets(application)
    }

    override fun onDestroy() {
        // Removes a pending fragment switch so no transaction runs after destruction.
        handler.removeCallbacks(fragmentSwitchTask)
        adMobManager.release()

        super.onDestroy()
    }

    /**
     * Later intents delivered to this existing instance go through the same invitation handling as
     * the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    companion object {
        private var isStarted: Boolean = false
        private var startedCount: Int = 0
    }
}
