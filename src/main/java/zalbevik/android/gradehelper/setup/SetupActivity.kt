/*
 * Runs a first-launch setup wizard in which a single container swaps one step fragment for the
 * next. Each step fragment signals that it is done through a fragment result key; onCreate listens
 * for these keys and maps each one to the following Step through showStep. At the fork, the user
 * can skip the terms and notification steps. On API 23 and above a permissions step follows, and
 * on older versions the flow goes straight to completion. Values gathered along the way sit in the
 * activity's view model. The final "complete_next_key" result launches performSetup, which saves a
 * planner, its terms and notification settings, flags setup as done and opens MainActivity.
 */
package zalbevik.android.gradehelper.setup

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import app.databinding.MaterialCardBinding
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.launch
import app.notify.Category
import app.notify.NotificationSettings
import preferences.AppPreferences
import ui.setup.CompleteFragment
import ui.setup.NotificationSettingsFragment
import steps.PermissionsFragment
import ui.setup.WelcomeFragment
import app.livedata.ThemeUtils
import utils.WindowColorizer
import app.billing.FilterViewModel
import app.billing.FilterViewModelFactory
import windowsize.WindowSizeClass as WindowSize
import windowsize.WindowSizeClass

class SetupActivity : AppCompatActivity() {
    /**
     * Holds the values collected across the steps. performSetup reads its LiveData values and
     * substitutes a default wherever a value is null.
     */
    private val viewModel: FilterViewModel by viewModels {
        FilterViewModelFactory(application)
    }

    private lateinit var binding: MaterialCardBinding

    /**
     * The numbers follow the wizard's order from 1 to 6. The companion builds a number-to-Step
     * lookup when it is first initialized.
     */
    enum class Step(private val number: Int) {
        WELCOME(1),
        FORK(2),
        TERMS(3),
        NOTIFICATIONS(4),
        PERMISSIONS(5),
        COMPLETE(6);

        companion object {
            private val stepsByNumber = SparseArray<Step>()

            init {
                for (step in entries) {
                    stepsByNumber.put(step.number, step)
                }
            }
        }
    }

    companion object

    /**
     * This is a suspend function, launched from lifecycleScope, so it is cancelled if the activity
     * is destroyed. The planner must be saved before the terms, because the terms are bound to it
     * and upserted under its id.
     */
    private suspend fun performSetup() {
        val app = MyApplication.getApplication(this)
        val store = app.plannerRepository
        val repo = app.termRepository

        // Each run creates a new planner with a fresh random id, timestamped with the current
        // local time.
        val plannerId = UUID.randomUUID().toString()
        val plannerName = getString(R.string.new_planner_default_name)
        val createdOn = LocalDateTime.now()

        // Save planner
        val planner = Planner(plannerId, plannerName, createdOn)
        // Work continues only when this returns true. On false the user sees a toast and nothing
        // else is written, so completed_first_setup stays unset.
        var result = store.savePlanner(planner)
        if (result) {
            // Select planner
            AppPreferences.getPreferences(this)
                .edit()
                .putString("pref_selected_planner_id", plannerId)
                .apply()
        } else {
            Toast.makeText(this, R.string.error_loading, Toast.LENGTH_SHORT).show()
            return
        }

        // Add terms
        val quarters = viewModel.terms.value ?: listOf(
            Term(1, planner, null, null, null),
            Term(2, planner, null, null, null),
        )
        // Every term is rebound to the planner just created, so that terms taken from the view
        // model point to it before the upsert.
        quarters.forEach { it.planner = planner }
        repo.upsertTerms(planner.id, quarters)

        // Notifications
        val notificationSettings = NotificationSettings(this).apply {
            setDaysOfWeek(viewModel.daysOfWeek.value ?: NotificationSettings.defaultDaysOfWeek())
            setTimesOfDay(viewModel.timesOfDay.value ?: NotificationSettings.defaultTimesOfDay())
            setIncludeLeftEarly(viewModel.includeLeftEarly.value ?: true)
            setIncludeTardy(viewModel.includeTardy.value ?: true)
            setCategoryEnabled(Category.AGENDA, viewModel.includeAbsent.value ?: true)
            setCategoryEnabled(Category.TIMETABLE, viewModel.includeTardy.value ?: true)
        }
        app.isEnabled = true

        // Mark first setup as completed
        AppPreferences.getPreferences(this)
            .edit()
            .putBoolean("completed_first_setup", true)
            .apply()

        // Setup activity has been completed successfully, go to MainActivity
        val intent = Intent(this, MainActivity::class.java)
        // Finishing after starting MainActivity removes setup from the task, so Back from
        // MainActivity does not return here.
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before the layout is inflated, so the attributes resolved below
        // come from it.
        ThemeManager.apply {
            applyThemeOption(this@SetupActivity, createDefaultTheme(this@SetupActivity))
        }

        binding = MaterialCardBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Because card is nullable, layouts without a card skip this call. Night mode uses the
        // theme surface color, and day mode uses opaque white.
        binding.card?.setCardBackgroundColor(
            if (NightModeUtils.isNightMode(this))
                ThemeUtils.resolveThemeAttribute(this, R.attr.themeColorSurface)
            else
                0xFFFFFFFF.toInt()
        )

        // For example, if either dimension is below MEDIUM, the else branch is taken: only the
        // status bar and window receive colorPrimarySurface, and the root keeps its own
        // background.
        val (widthWindowSizeClass: WindowSize, heightWindowSizeClass: WindowSize) =
            WindowSizeClass.compute(this)
        // Only medium or larger windows get a colored background behind the card
        val backgroundColor =
            if (widthWindowSizeClass >= WindowSize.MEDIUM && heightWindowSizeClass >= WindowSize.MEDIUM) {
                ThemeUtils.resolveThemeAttribute(
                    this,
                    if (NightModeUtils.isNightMode(this))
                        R.attr.colorPrimarySurface
                    else
                        R.attr.colorBackgroundSecondary
                ).also { binding.root.setBackgroundColor(it) }
            } else {
                ThemeUtils.resolveThemeAttribute(this, R.attr.colorPrimarySurface)
            }
        StatusBarColorizer.colorize(this, false, backgroundColor)
        WindowColorizer.colorize(this, backgroundColor)

        // Add initial fragment
        if (savedInstanceState == null) {
            // The first step is added only on a fresh start. After recreation the fragment manager
            // restores the current step, and adding here would put a second welcome screen on top
            // of it.
            supportFragmentManager.commit {
                add(R.id.content, WelcomeFragment::class.java, null)
            }
        }

        // Handle fragment results
        val supportFragmentManager = supportFragmentManager
        // These listeners are tied to this activity's lifecycle and registered again on every
        // onCreate, so results delivered after recreation are still handled.
        supportFragmentManager.setFragmentResultListener("welcome_next_key", this) { _, _ ->
            showStep(Step.FORK)
        }
        supportFragmentManager.setFragmentResultListener("fork_next_key", this) { _, bundle ->
            val fc = bundle["fork_config_key"] as? ForkFragment.Config
            when (fc?.choice) {
                ForkFragment.Config.Choice.SKIP -> showStep(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Step.PERMISSIONS
                    } else {
                        Step.COMPLETE
                    }
                )
                else -> showStep(Step.TERMS)
            }
        }
        supportFragmentManager.setFragmentResultListener("terms_next_key", this) { _, _ ->
            val terms = viewModel.terms.value
            // Null or empty terms keep the user on the terms step and show a toast instead of
            // advancing.
            if (terms.isNullOrEmpty()) {
                Toast.makeText(this, R.string.error_loading, Toast.LENGTH_SHORT).show()
            } else {
                viewModel.setTerms(terms)
                showStep(Step.NOTIFICATIONS)
            }
        }
        supportFragmentManager.setFragmentResultListener(
            "notifications_next_key",
            this
        ) { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showStep(Step.PERMISSIONS)
            } else {
                showStep(Step.COMPLETE)
            }
        }
        supportFragmentManager.setFragmentResultListener(
            "permissions_next_key",
            this
        ) { _, _ ->
            showStep(Step.COMPLETE)
        }
        supportFragmentManager.setFragmentResultListener(
            "complete_next_key",
            this
        ) { _, _ ->
            lifecycleScope.launch {
                // Runs on the lifecycle scope, since performSetup suspends and then finishes the
                // activity.
                performSetup()
            }
        }
    }

    private fun showStep(step: Step) {
        supportFragmentManager.commit {
            // Every transition slides the new step in from the right. No back-stack entry is
            // added, so system Back does not return to the previous step.
            setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left
            )

            when (step) {
                Step.WELCOME -> {
                    replace(R.id.content, WelcomeFragment::class.java, null)
                }

                Step.FORK -> {
                    replace(R.id.content, ForkFragment::class.java, null)
                }

                Step.TERMS -> {
                    replace(R.id.content, TermsFragment::class.java, null)
                }

                Step.NOTIFICATIONS -> {
                    replace(R.id.content, NotificationSettingsFragment::class.java, null)
                }

                Step.PERMISSIONS -> {
                    replace(R.id.content, PermissionsFragment::class.java, null)
                }

                Step.COMPLETE -> {
                    replace(R.id.content, CompleteFragment::class.java, null)
                }
            }
        }
    }
}
