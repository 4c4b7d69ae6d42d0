/*
 * Shows a single settings page chosen by the integer "Type" extra in the launching intent. The
 * type sets the toolbar title and picks the preference fragment placed in the settings frame. A
 * missing extra falls back to GENERAL. Any other unknown value leaves the frame empty and keeps
 * the default title. The activity also fits the toolbar under the status bar and colours the
 * background and status bar.
 */
package zalbevik.android.gradehelper.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.ThemeManager
import databinding.ActivityPreferenceBinding
import helpers.AppLiveDataSetup
import R8.CloudSyncPreferenceFragment
import R8.GeneralPreferenceFragment
import R8.NotificationPreferenceFragment
import R8.TimetablePreferenceFragment
import view.extensions.StatusBarColorizer

class PreferenceActivity : BillingHost() {
    private lateinit var binding: ActivityPreferenceBinding

    private fun getSurface0Color() = SurfaceColors.SURFACE_0.getColor(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ThemeManager.applyThemeOption(this)

        binding = ActivityPreferenceBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val intent = intent
        // Defaults to GENERAL when the launching intent carries no "Type" extra.
        val type = intent.getIntExtra("Type", GENERAL)

        val preferenceFragment: Fragment?
        when (type) {
            GENERAL -> {
                binding.toolbar.setTitle(R.string.settings_general)
                preferenceFragment = GeneralPreferenceFragment()
            }
            NOTIFICATIONS -> {
                binding.toolbar.setTitle(R.string.settings_notifications)
                preferenceFragment = NotificationPreferenceFragment()
            }
            TIMETABLE -> {
                binding.toolbar.setTitle(R.string.settings_timetable)
                preferenceFragment = TimetablePreferenceFragment()
            }
            CLOUD_SYNC -> {
                binding.toolbar.setTitle(R.string.settings_cloud_sync)
                preferenceFragment = CloudSyncPreferenceFragment()
            }
            else -> preferenceFragment = null
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // replace swaps out whatever fragment is already in settings_frameLayout instead of
        // stacking on top of it, and this runs on every onCreate.
        if (preferenceFragment != null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_frameLayout, preferenceFragment)
                .commit()
        binding.root.setBackgroundColor(getSurface0Color())

        AppLiveDataSetup.setup(this)
        StatusBarColorizer.colorize(this, true, getSurface0Color())
        // The listener is attached to the root view but sets the toolbar's top margin to the
        // system bars' top inset, and it returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = bars.top
            insets
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up finishes the activity and returns to whichever screen launched it.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Launchers pass one of these constants as the "Type" extra, and they must match the when
     * branches in onCreate.
     */
    companion object {
        //Preference type
        const val GENERAL = 0
        const val NOTIFICATIONS = 1
        const val TIMETABLE = 2
        const val CLOUD_SYNC = 4
    }
}
