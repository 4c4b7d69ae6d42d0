/*
 * Hosts the account screen: a view-based toolbar sits above a Compose area that switches between a
 * log-in page and a user page according to the signed-in user held by the auth repository.
 * onCreate must run first, because it fills the lateinit fields that MainView and the screens
 * read. The screens receive the activity itself and call back into it for sizes, colours,
 * navigation, sign-in and sign-out, and restoring purchases. A shared atomic flag keeps a second
 * purchase restore from starting while one is still showing its progress dialog.
 */
package zalbevik.android.gradehelper.settings

import account.LogInScreen
import account.UserScreen
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.repository.AuthRepository
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.elevation.SurfaceColors
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import app.databinding.ComposeToolbarBinding
import helpers.AppLiveDataSetup
import app.data.RealmManager
import view.extensions.StatusBarColorizer
import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.lifecycleScope
import theme.AppTheme
import windowsize.WindowSizeClass as SizeClass
import ui.clearBackStack
import java.util.concurrent.atomic.AtomicBoolean

class AccountActivity : BillingHost() {
    /**
     * Set to true only once the restore progress dialog is showing, and set back to false in both
     * restore callbacks or when the dialog fails to show.
     */
    private val loginInProgress = AtomicBoolean(false)
    
    /**
     * These lateinit fields are assigned in onCreate, and reading any of them before then throws.
     */
    lateinit var widthSizeClass: SizeClass
    lateinit var heightSizeClass: SizeClass
    lateinit var binding: ComposeToolbarBinding
    lateinit var authRepo: AuthRepository
    lateinit var realmApp: RealmManager

    fun getSurface0Color() = SurfaceColors.SURFACE_0.getColor(this)
    fun getSurface1Color() = SurfaceColors.SURFACE_1.getColor(this)
    fun getSurface2Color() = SurfaceColors.SURFACE_2.getColor(this)

    fun getCoroutineScope(): CoroutineScope = lifecycleScope

    /**
     * Fixed toolbar height, separate from the status bar height that statusBarSize measures.
     */
    fun getTopBarHeight(): Dp {
        return 56.dp
    }

    /**
     * Turns the status bar's top inset from pixels into dp by dividing by density: a 63 px inset
     * at density 2.625 gives 24.dp.
     */
    val statusBarSize: Dp
        @Composable get() {
            val density = LocalDensity.current
            val topInset = WindowInsets.statusBars.getTop(density)
            return (topInset / density.density).dp
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        ThemeManager.applyThemeOption(this)

        // Casts the application to MyApplication, so this throws if the manifest names another
        // application class; it must run before setContent because MainView reads authRepo.
        authRepo = (application as MyApplication).createDataSource()
        realmApp = (application as MyApplication).createDatabase()
        binding = ComposeToolbarBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // compute returns a pair, which is unpacked into locals that shadow the fields and then
        // copied onto them.
        val (widthSizeClass, heightSizeClass) = SizeClass.compute(this)
        this.widthSizeClass = widthSizeClass
        this.heightSizeClass = heightSizeClass

        binding.composeView.setContent {
            AppTheme(
                content = {
                    MainView()
                },
            )
        }
        view.setBackgroundColor(getSurface0Color())

        AppLiveDataSetup.setup(this)
        StatusBarColorizer.colorize(this, true, getSurface0Color())
        // Pushes the toolbar below the status bar by setting its top margin to the system bars'
        // top inset, and returns the insets unconsumed so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = bars.top
            insets
        }
    }

    @Composable
    fun MainView() {
        val navController = rememberNavController()
        // collectAsState recomposes MainView whenever userState emits, and a changed user value
        // restarts the LaunchedEffect below.
        val user = authRepo.userState.collectAsState().value

        NavHost(
            navController = navController,
            startDestination = "log-in",
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(getSurface0Color()))
        ) {
            composable(route = "log-in") {
                LogInScreen(this@AccountActivity)
            }

            composable(route = "user") {
                UserScreen(this@AccountActivity)
            }
        }

        // Shows the user page while signed in, the log-in page otherwise
        LaunchedEffect(user) {
            // The effect also runs on first composition, so a null user navigates to "log-in"
            // again even though it is already the start destination.
            if (user != null) navController.navigate("user") { clearBackStack(navController) }
            else navController.navigate("log-in") { clearBackStack(navController) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's Up arrow finishes the whole activity; it does not move between the two
            // NavHost pages.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Exposed so the Compose screens can trigger Up navigation and back presses through the
     * activity.
     */
    fun handleUp() {
        onSupportNavigateUp()
    }

    fun handleBack() {
        onBackPressedDispatcher.onBackPressed()
    }

    /** The sign-in page's buttons: BillingHost's Google and Apple sign-in flows; the user page's sign-out. */
    fun signInWithGoogle() = launchGoogleSignIn()
    fun signInWithApple() = startAppleSignIn()
    fun signOut() = signOutGoogle()

    /**
     * Returns at once if a restore is already running, so repeated taps do not start a second
     * request.
     */
    fun restorePurchases() {
        if (loginInProgress.get()) return

        val dialog = MaterialDialog(this)
            .customView(R.layout.alertdialog_progressbar, scrollable = true)
        dialog.cornerRadius(res = R.dimen.dialog_progress)
        // The dialog cannot be closed by the user; only the success and error callbacks below
        // dismiss it.
        dialog.noAutoDismiss()
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)

        dialog.findViewById<TextView>(R.id.pgb_message)
            .setText(R.string.restoring_purchases)

        // If showing the dialog throws, the flag is cleared and no restore request is sent.
        try {
            dialog.show()
            loginInProgress.set(true)
        } catch (_: Exception) {
            loginInProgress.set(false)
            return
        }

        // Each callback first dismisses the dialog and clears the flag, then shows a long toast
        // reporting failure or success.
        Purchases.sharedInstance.restorePurchasesWith(
            onError = { error ->
                dialog.dismiss()
                loginInProgress.set(false)
                Toast.makeText(this, getString(R.string.restore_purchases_failed), Toast.LENGTH_LONG).show()
            },
            onSuccess = { purchaserInfo ->
                dialog.dismiss()
                loginInProgress.set(false)
                Toast.makeText(this, getString(R.string.restore_purchases_success), Toast.LENGTH_LONG).show()
            }
        )
    }


    companion object
}
