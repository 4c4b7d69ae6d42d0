/*
 * Lets the user sign in with Google, back up app data to Google Drive, restore the latest backup
 * or pick an older one, and shows progress and results for each of these. Button clicks go to
 * handlers that check the view model's sign-in flag and then ask DriveBackupViewModel to start
 * work. The view model's LiveData drives the UI: worker states, status message, last backup time
 * and signed-in flag. A worker in RUNNING disables the buttons and shows a locked progress sheet,
 * and any other state undoes that and reports the outcome. Sign-in reaches this class through the
 * onSignInSucceeded, onSignInFailed and onSignOutComplete overrides. onStart replays the success
 * path for a stored account, so the Drive service is rebuilt each time the screen starts.
 */
package zalbevik.android.gradehelper.backup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import com.google.android.material.elevation.SurfaceColors
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import databinding.ActivityBackupBinding
import app.drive.DriveBackupViewModel
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.launch
import helpers.AppLiveDataSetup
import preferences.AppPreferences
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory

class BackupActivity : BillingHost() {
    companion object {
        /**
         * GONE rather than INVISIBLE, so hidden labels take no layout space.
         */
        private const val HIDDEN_VISIBILITY = View.GONE
        /**
         * Passed to GoogleSignIn.requestPermissions; onActivityResult matches on it to continue
         * once the Drive consent screen returns.
         */
        private const val REQUEST_CODE_SIGN_IN = 2
    }

    // Locale
    private lateinit var locale: Locale

    // Formatters
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    /**
     * Date and time are formatted separately because the last-backup string resource takes them as
     * two arguments; both use the default locale, not the locale field.
     */
    private val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    // Binding
    private lateinit var binding: ActivityBackupBinding

    // View model
    private val viewModel by viewModels<DriveBackupViewModel>()

    // Dialogs
    private val backupDialog by lazy {
        // Shown while the backup worker is RUNNING. noAutoDismiss and the two cancel flags stop
        // the user from closing it, so only handleBackupResult dismisses it. Being lazy, it is
        // built on first use, after the activity exists.
        MaterialDialog(this@BackupActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(res = R.dimen.dialog_border_radius)
            customView(R.layout.dialog_basic_progress, scrollable = true)
            noAutoDismiss()
            cancelable(false)
            cancelOnTouchOutside(false)
        }
    }
    /**
     * Same locked progress sheet for restores, using the layout with an extra subtitle line; only
     * handleRestoreResult dismisses it.
     */
    private val restoreDialog by lazy {
        MaterialDialog(this@BackupActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(res = R.dimen.dialog_border_radius)
            customView(R.layout.dialog_basic_progress_with_sub, scrollable = true)
            noAutoDismiss()
            cancelable(false)
            cancelOnTouchOutside(false)
        }
    }

    // Click listeners
    private val logInClickListener = View.OnClickListener { view ->
        onLogInClick(view)
    }
    /**
     * Each listener only forwards to its private handler; none of the handlers read the clicked
     * view.
     */
    private val logOutClickListener = View.OnClickListener { view ->
        onLogOutClick(view)
    }
    private val backupClickListener = View.OnClickListener { view ->
        onBackupClick(view)
    }
    private val restoreClickListener = View.OnClickListener { view ->
        onRestoreClick(view)
    }
    private val otherBackupsClickListener = View.OnClickListener { view ->
        onOtherBackupsClick(view)
    }

    /**
     * enableEdgeToEdge runs before super.onCreate, and theme, window settings and locale are
     * applied before inflation. observeViewModels comes last because its observers write to the
     * lateinit binding, which must be assigned first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        // Initiate superclass
        super.onCreate(savedInstanceState)

        // Theme
        ThemeManager.applyThemeOption(this)

        AppLiveDataSetup.setup(this)

        // Locale
        locale = MyApplication.getLocale(this)

        // Initiate UI
        binding = ActivityBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must follow setContentView, since setupViews reads the inflated binding and its padding
        // values.
        setupViews()

        // Observe model
        observeViewModels()
    }

    private fun setupViews() {
        // Initialize colors
        binding.root.setBackgroundColor(getBackgroundColor())
        binding.scrollView.setBackgroundColor(getBackgroundColor())
        binding.btnLogIn.setBackgroundTintColor(getButtonColor())
        binding.btnLogOut.setBackgroundTintColor(getButtonColor())
        binding.btnBackup.setBackgroundTintColor(getButtonColor())
        binding.btnRestore.setBackgroundTintColor(getButtonColor())
        binding.btnOtherBackups.setBackgroundTintColor(getButtonColor())
        binding.btnLogInDescription.setBackgroundTintColor(getButtonColor())
        // The status bar takes the same background color as the root, so the top of the screen
        // reads as one surface.
        StatusBarColorizer.colorize(this, true, getBackgroundColor())

        // Initial scroll view paddings, extended by the window insets
        val scrollPaddingBottom = binding.scrollView.paddingBottom
        val scrollPaddingLeft = binding.scrollView.paddingLeft
        val scrollPaddingRight = binding.scrollView.paddingRight
        // The XML paddings are captured once, outside the listener, so each insets dispatch adds
        // insets to the original values. Reading the current padding inside the listener would
        // make the padding grow with every dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(binding.appBar) { _, windowInsets ->
            applyInsets(windowInsets, scrollPaddingBottom, scrollPaddingLeft, scrollPaddingRight)
        }

        // Initialize last backup time label
        binding.tvLastBackup.visibility = HIDDEN_VISIBILITY

        // Initialize backup status label
        binding.tvBackupStatus.visibility = HIDDEN_VISIBILITY
        // Setup click listeners
        binding.btnLogIn.setOnClickListener(logInClickListener)
        binding.btnLogOut.setOnClickListener(logOutClickListener)
        binding.btnBackup.setOnClickListener(backupClickListener)
        binding.btnRestore.setOnClickListener(restoreClickListener)
        binding.btnOtherBackups.setOnClickListener(otherBackupsClickListener)

        // Initialize back navigation icon
        setSupportActionBar(binding.appBar)
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Initialize scroll listener
        binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            updateScrollBackground(v, scrollY)
        })

        // Initialize login failure info message
        binding.tvLoginFailure.visibility =
            if (isSignedInWithGoogle) HIDDEN_VISIBILITY else View.VISIBLE
    }

    /**
     * The app bar's top margin becomes the status bar height, and the scroll view keeps its
     * content clear of the navigation bar at the bottom. Left and right use only display-cutout
     * insets, not system bars. For example, a bottom padding of 16 with a 48 px navigation bar
     * gives 64. The insets are returned unconsumed so other views still receive them.
     */
    private fun applyInsets(
        windowInsets: WindowInsetsCompat,
        paddingBottom: Int,
        paddingLeft: Int,
        paddingRight: Int
    ): WindowInsetsCompat {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val cutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        // If the app bar's params are not MarginLayoutParams, the cast yields null and the top
        // margin is left unchanged.
        val appBarParams = binding.appBar.layoutParams as? ViewGroup.MarginLayoutParams
        appBarParams?.topMargin = insets.top
        binding.scrollView.setPaddingBottom(paddingBottom + insets.bottom)
        binding.scrollView.setPaddingLeft(paddingLeft + cutoutInsets.left)
        binding.scrollView.setPaddingRight(paddingRight + cutoutInsets.right)

        return windowInsets
    }

    /**
     * Runs on every scroll change: at scrollY 0 the root gets the plain background, and at any
     * other offset it gets the elevated SURFACE_4 color.
     */
    private fun updateScrollBackground(v: NestedScrollView, scrollY: Int) {
        val color = if (scrollY == 0) {
            getBackgroundColor()
        } else {
            getElevatedSurfaceColor()
        }

        binding.root.colorTransition(color)
    }

    private fun getElevatedSurfaceColor(): Int {
        return SurfaceColors.SURFACE_4.getColor(this)
    }

    /**
     * Background and button colors swap roles between night and day so buttons always contrast
     * with the page. Night uses SURFACE_0 for the background and SURFACE_1 for buttons, and day
     * uses the reverse.
     */
    private fun getBackgroundColor(): Int {
        return if (NightModeUtils.isNightMode(this))
            SurfaceColors.SURFACE_0.getColor(this)
        else
            SurfaceColors.SURFACE_1.getColor(this)
    }

    private fun getButtonColor(): Int {
        return if (NightModeUtils.isNightMode(this))
            SurfaceColors.SURFACE_1.getColor(this)
        else
            SurfaceColors.SURFACE_0.getColor(this)
    }

    private fun onLogInClick(v: View) {
        launchGoogleSignIn()
    }

    private fun onLogOutClick(v: View) {
        signOutGoogle()
    }

    /**
     * Only enqueues the work; the progress sheet and the result appear later through the
     * backupWorkInfo observer. A false return means nothing was started, so no worker state will
     * ever follow and the failure dialog is shown here instead.
     */
    private fun onBackupClick(v: View) {
        if (!viewModel.isSignedIn) {
            // Log error
            Log.d("BackupActivity", "Couldn't initiate backup. Not signed in.")
            return
        }

        val started = viewModel.startBackup()
        if (!started) {
            // Show backup failure message
            showMessageDialog(getString(R.string.backup_dialog_failure_message))
        }
    }

    private fun onRestoreClick(v: View) {
        if (!viewModel.isSignedIn) {
            // Log error
            Log.d("BackupActivity", "Could not initiate restore. Not signed in.")
            return
        }

        // Same contract as startBackup: a false return gets an immediate failure dialog, and a
        // true return is followed through restoreWorkInfo.
        val started = viewModel.startDriveRestore()
        if (!started) {
            // Show restore failure message
            showMessageDialog(getString(R.string.restore_dialog_failure_message))
        }
    }

    /**
     * The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed while
     * the list is loading. A null result shows no dialog. An empty list still opens the sheet,
     * with no items to pick.
     */
    private fun onOtherBackupsClick(v: View) {
        if (!viewModel.isSignedIn) {
            // Log error
            Log.d("BackupActivity", "Could not fetch previous backups. Not signed in.")
            return
        }

        lifecycleScope.launch {
            viewModel.listBackupFiles().await()?.let { prevBackupItems ->
                val itemLabels = prevBackupItems.map { item -> item.name }
                MaterialDialog(this@BackupActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
                    cornerRadius(res = R.dimen.dialog_border_radius)
                    title(R.string.backup_dialog_previous_backups_title)
                    message(R.string.drive_backup_bottom_dialog_select_title)
                    negativeButton(R.string.generic_dialog_cancel)
                    listItems(
                        items = itemLabels
                    ) { _, index, _ ->
                        prevBackupItems.getOrNull(index)?.let { selected ->
                            viewModel.startLegacyRestore(
                                fileId = selected.id,
                                fileName = selected.name
                            )
                        }
                    }
                }.show()
            }
        }
    }

    /**
     * Called for every state other than RUNNING, including ENQUEUED and BLOCKED. Those states
     * re-enable the buttons and close the sheet but report nothing, through the empty else branch.
     */
    private fun handleBackupResult(state: WorkInfo.State) {
        // Enable buttons
        binding.btnBackup.isEnabled = true
        binding.btnRestore.isEnabled = true
        binding.btnLogOut.isEnabled = true

        // Dismiss progress dialog
        if (backupDialog.isShowing) {
            backupDialog.dismiss()
        }

        when (state) {
            WorkInfo.State.SUCCEEDED -> {
                showToast(R.string.backup_complete_toast)
                // Reloading the time makes the last-backup label show the backup that just
                // finished.
                viewModel.loadLastBackupTime()
            }

            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                // Show backup failure message
                showMessageDialog(getString(R.string.backup_dialog_failure_message))

                // Refresh last backup time
                viewModel.loadLastBackupTime()
            }

            else -> {}
        }
    }

    private fun showBackupProgress() {
        // Disable buttons
        binding.btnBackup.isEnabled = false
        binding.btnRestore.isEnabled = false
        binding.btnLogOut.isEnabled = false

        // Show progress dialog
        if (!backupDialog.isShowing) {
            backupDialog.show()
        }
    }

    /**
     * Builds no backup: it authorizes a Drive client for the account with the DRIVE_FILE scope and
     * hands it to the view model. Later backup and restore requests rely on that client.
     */
    private fun startBackup(googleSignInAccount: GoogleSignInAccount) {
        // Add credentials for Google Drive
        val credential = GoogleAccountCredential.usingOAuth2(
            this, listOf(
                DriveScopes.DRIVE_FILE
            )
        )
        credential.selectedAccount = googleSignInAccount.account

        // Build drive API; a Drive server set in pref_drive_root_url (this machine's replacement) takes no Google token
        val rootUrl = AppPreferences.getPreferences(this).getString("pref_drive_root_url", null)
        val googleDriveService = Drive.Builder(
            NetHttpTransport(),
            GsonFactory.getDefaultInstance(), if (rootUrl == null) credential else null
        )
            .setRootUrl(rootUrl ?: Drive.DEFAULT_ROOT_URL)
            .setApplicationName(getString(R.string.app_name))
            .build()

        // invokeOnCompletion fires whether the sign-in job ends normally, fails or is cancelled.
        // In every case the status label shows the account email and the last backup time is
        // reloaded.
        viewModel.signIn(googleDriveService).invokeOnCompletion {
            viewModel.postStatusMessage(googleSignInAccount.email)
            viewModel.loadLastBackupTime()
        }
    }

    /**
     * Same button and sheet handling as handleBackupResult, but a finished restore does not reload
     * the last backup time.
     */
    private fun handleRestoreResult(state: WorkInfo.State) {
        // Enable buttons
        binding.btnBackup.isEnabled = true
        binding.btnRestore.isEnabled = true
        binding.btnLogOut.isEnabled = true

        // Dismiss progress dialog
        if (restoreDialog.isShowing) {
            restoreDialog.dismiss()
        }

        when (state) {
            WorkInfo.State.SUCCEEDED -> {
                showToast(R.string.restore_complete_toast)
            }

            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                // Show restore failure message
                showMessageDialog(getString(R.string.restore_dialog_failure_message))
            }

            else -> {}
        }
    }

    private fun showRestoreProgress() {
        // Disable buttons
        binding.btnBackup.isEnabled = false
        binding.btnRestore.isEnabled = false
        binding.btnLogOut.isEnabled = false

        // Show progress dialog
        if (!restoreDialog.isShowing) {
            restoreDialog.show()
        }
    }

    /**
     * RESULT_OK from the permission request starts sign-in again, so onSignInSucceeded re-checks
     * the scopes against the updated account. Any other result code counts as a failed sign-in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                launchGoogleSignIn()
            } else {
                onSignInFailed()
            }
        }
    }

    private fun observeViewModels() {
        // Backup worker state
        viewModel.backupWorkInfo.observe(this) { workInfo ->
            when ((workInfo ?: return@observe).state) {
                // Only RUNNING counts as in progress; each other state goes to the result handler,
                // which is written to run safely many times.
                WorkInfo.State.RUNNING -> showBackupProgress()
                else -> handleBackupResult(workInfo.state)
            }
        }

        // Restore worker state
        viewModel.restoreWorkInfo.observe(this) { workInfo ->
            when ((workInfo ?: return@observe).state) {
                WorkInfo.State.RUNNING -> showRestoreProgress()
                else -> handleRestoreResult(workInfo.state)
            }
        }

        // Backup status message
        viewModel.statusMessage.observe(this) { message ->
            if (message.isNullOrBlank()) {
                // Null or blank, as posted on sign-out or failure, hides the label and clears its
                // text.
                binding.tvBackupStatus.visibility = HIDDEN_VISIBILITY
                binding.tvBackupStatus.text = ""
            } else {
                binding.tvBackupStatus.visibility = View.VISIBLE
                // The message, normally the account email, is inserted into the backup_status
                // format string.
                binding.tvBackupStatus.text = getString(R.string.backup_status, message)
            }
        }

        // Last backup time
        viewModel.lastBackupTime.observe(this) { lastBackup ->
            binding.tvLastBackup.visibility = if (lastBackup == null) {
                // No known backup hides the label; the text is cleared separately below.
                HIDDEN_VISIBILITY
            } else View.VISIBLE

            binding.tvLastBackup.text = if (lastBackup == null) {
                ""
            } else {
                // The value must carry both date and time fields for the two formatters.
                val formattedDate = dateFormatter.format(lastBackup)
                val formattedTime = timeFormatter.format(lastBackup)
                getString(R.string.last_backup_time_label_formatted, formattedDate, formattedTime)
            }
        }

        // Log in state - determine if the signed-in content should be enabled
        viewModel.signedIn.observe(this) { signedIn ->
            binding.signedInContent.alpha = if (signedIn) 1f else .5f
            // Half alpha marks the block as unavailable. The click handlers also check
            // viewModel.isSignedIn themselves and do nothing when signed out.
            binding.signedInContent.isEnabled = signedIn
        }
    }

    /**
     * Same steps as onSignOutComplete: clear the status label, reset the view model's sign-in and
     * show the fallback text.
     */
    override fun onSignInFailed() {
        // Reset status label
        viewModel.postStatusMessage(null)
        viewModel.signOut()

        // Show fallback description.
        binding.tvLoginFailure.visibility = View.VISIBLE
    }

    /**
     * Both DRIVE_FILE and DRIVE_APPDATA must be granted before the Drive client is built. If
     * either is missing, consent is requested under REQUEST_CODE_SIGN_IN and the flow resumes in
     * onActivityResult. The failure text is hidden in both branches, even while consent is still
     * pending.
     */
    override fun onSignInSucceeded(account: GoogleSignInAccount) {
        // Check for required permissions
        val driveScope = Scope(DriveScopes.DRIVE_FILE)
        val driveAppScope = Scope(DriveScopes.DRIVE_APPDATA)
        if (!GoogleSignIn.hasPermissions(
                account,
                driveScope,
                driveAppScope
            )
        ) {
            // If don't have permissions, request
            GoogleSignIn.requestPermissions(
                this, REQUEST_CODE_SIGN_IN,
                GoogleSignIn.getLastSignedInAccount(this),
                driveScope,
                driveAppScope
            )
        } else {
            // If already have permissions, set up the Drive service.
            startBackup(account)
        }

        // Hide fallback description.
        binding.tvLoginFailure.visibility = HIDDEN_VISIBILITY
    }

    /**
     * The status label is cleared before the view model is signed out, so no stale email remains.
     */
    override fun onSignOutComplete() {
        // Reset status label
        viewModel.postStatusMessage(null)
        viewModel.signOut()

        // Show fallback description.
        binding.tvLoginFailure.visibility = View.VISIBLE
    }

    /**
     * Finishing the activity returns to the previous screen; all other menu items go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle back button presses
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on every start, not only the first, so coming back to the screen re-checks permissions
     * and rebuilds the Drive service for a stored account.
     */
    override fun onStart() {
        super.onStart()

        // Check if signed in
        val signedInAccount = googleSignInAccount

        // Update log in failure description
        binding.tvLoginFailure.visibility =
            if (signedInAccount != null) HIDDEN_VISIBILITY else View.VISIBLE

        // With no stored account nothing else runs, and the failure text set above stays visible.
        signedInAccount?.let { onSignInSucceeded(it) }
    }

    /**
     * One-off information sheet; unlike the progress sheets, it can be dismissed with its OK
     * button.
     */
    private fun showMessageDialog(message: String) {
        MaterialDialog(this@BackupActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(res = R.dimen.dialog_border_radius)
            title(R.string.dialog_basic_title_information)
            message(text = message)
            positiveButton(R.string.generic_dialog_ok)
        }.show()
    }

    /**
     * Takes a string resource id, not text, and shows it briefly.
     */
    private fun showToast(messageRes: Int) {
        Toast.makeText(
            this@BackupActivity,
            messageRes,
            Toast.LENGTH_SHORT
        ).show()
    }
}
