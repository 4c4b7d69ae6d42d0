/*
 * Shows a scrolling Compose settings screen with a sync section, and offers helpers to queue a
 * sync migration worker, store the sync on/off flag and open the account screen. Both view models
 * are scoped to the host activity, so fragments of the same activity share one instance, and each
 * is built only on first access. authRepo is filled in onCreate, so it must not be read before
 * then.
 */
package R8

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.worker.RealmSyncMigrationWorker
import zalbevik.android.gradehelper.settings.AccountActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import kotlinx.coroutines.launch
import preferences.AppPreferences
import app.repository.AuthRepository
import settings.view.SyncSection
import theme.AppTheme
import viewmodel.AuthViewModel
import viewmodel.AuthViewModelFactory
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory

class CloudSyncPreferenceFragment : BaseFragment() {
    /**
     * Reading this before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var authRepo: AuthRepository

    /**
     * The factory block runs only when the activity has no ProductStatusViewModel yet. It requires
     * the application to be a MyApplication.
     */
    val syncViewModel: ProductStatusViewModel by activityViewModels {
        val app = requireActivity().application
        val repo = (activity?.application as MyApplication).createGradeRepository()

        ProductStatusViewModelFactory(app, repo)
    }

    /**
     * Built the same way as syncViewModel, from the planner and term repositories of
     * MyApplication.
     */
    val authViewModel: AuthViewModel by activityViewModels {
        val app = requireActivity().application
        val store = (activity?.application as MyApplication).plannerRepository
        val repo = (activity?.application as MyApplication).termRepository

        AuthViewModelFactory(app, store, repo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = requireContext().applicationContext as MyApplication
        authRepo = app.createDataSource()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent { AppTheme { MainView() } }
        }
    }

    @Composable
    fun MainView(modifier: Modifier = Modifier) {
        val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        val scrollState = rememberScrollState()

        // The scrolled colour is used only when the content is taller than the viewport (maxValue
        // > 0). animateColorAsState then fades between the two colours instead of switching at
        // once.
        val bgColor = if (scrollState.maxValue > 0)
            scrolledBackgroundColor() else backgroundColor()
        val animatedBgColor by animateColorAsState(bgColor, label = "")

        // Modifier order matters. The animated colour fills the whole area, including the top band
        // reserved for toolbar, status bar and 8dp. The inner background and verticalScroll come
        // after that padding, so content scrolls below the band while the band stays fixed.
        Column(
            modifier
                .background(animatedBgColor)
                .padding(top = toolbarHeight() + statusBarHeight() + 8.dp)
                .background(backgroundColor())
                .verticalScroll(scrollState)
                .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Horizontal))
                .padding(vertical = 8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SyncSection(Modifier.padding(horizontal = 16.dp))
            // Keeps the last item clear of the navigation bar
            Spacer(Modifier.height(bottomPadding))
        }
    }

    /**
     * The toast appears at once, but the worker is enqueued in a coroutine. If the fragment has no
     * context by the time it runs, nothing is enqueued.
     */
    fun runSyncMigration() {
        context?.let { c -> Toast.makeText(c, getString(R.string.toast_sync_migration_enqueued), Toast.LENGTH_LONG).show() }
        lifecycleScope.launch {
            context?.apply { RealmSyncMigrationWorker.enqueue(this) }
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     * requireContext() throws if the fragment is detached.
     */
    fun setSyncEnabled(enabled: Boolean) {
        with(AppPreferences.getPreferences(requireContext()).edit()) {
            putBoolean("pref_sync_enabled", enabled)
            apply()
        }
    }

    /**
     * Does nothing when the fragment has no context.
     */
    fun openAccountScreen() {
        context?.apply {
            val intent = Intent(this, AccountActivity::class.java)
            startActivity(intent)
        }
    }
}
