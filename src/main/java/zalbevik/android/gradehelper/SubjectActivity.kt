/*
 * Shows the dashboard screen for one subject. onCreate reads a required subject id and an optional
 * term id from the intent extras and stores them in the shared view model. It then sets up the
 * views, starts observing the subject and, on first creation only, adds the dashboard fragment.
 * The subject LiveData sets the title and the FAB tint, and scroll results from the fragment set
 * the background color. The FAB and the menu actions read the selected ids back from the view
 * model.
 */
package zalbevik.android.gradehelper

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.subjects.SubjectDashboardFragment
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import app.databinding.CoordinatorScreenBinding
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.NightModeUtils.isNightMode
import kotlinx.coroutines.launch
import theme.StatusBarTextColorSetter
import navigation.EntityNavigator
import app.billing.AppViewModelFactory
import app.billing.PlannerViewModel2

class SubjectActivity : AppCompatActivity() {

    private lateinit var binding: CoordinatorScreenBinding

    /**
     * The factory is built from the application's dependencies. The cast means the app's
     * Application object must be a MyApplication, or the first access throws ClassCastException.
     */
    private val viewModel: PlannerViewModel2 by viewModels {
        val application = application as MyApplication
        AppViewModelFactory(
            application,
            application.plannerRepository,
            application.termRepository,
            application.subjectRepository,
            application.gradeRepository,
            application.eventRepository,
            application.timetableRepository,
            application.lessonRepository,
            application.holidayRepository
        )
    }

    /**
     * Set only by the subject observer, so it stays null until the first non-null subject arrives.
     */
    private var currentSubject: Subject? = null
    /**
     * Opens the entity screen with entity_type 0 and the selected term and subject ids. The ids
     * are read from the view model when the FAB is clicked, not when the listener is created.
     */
    private val fabClickListener = View.OnClickListener {
        EntityNavigator.open(
            this,
            bundleOf(
                "entity_type" to 0,
                "term_id" to viewModel.selectedTermId.value,
                "subject_id" to viewModel.selectedSubjectId.value
            )
        )
    }

    private fun setupViews() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.actionButton.setOnClickListener(fabClickListener)
        val fabMarginBottom: Int
        val fabMarginEnd: Int
        val fabMarginStart: Int

        // Dark gray is shown only until the first subject is loaded; observeSubject then replaces
        // it with the subject's color.
        binding.actionButton.backgroundTintList =
            ColorStateList.valueOf(Color.DKGRAY)

        StatusBarTextColorSetter.apply(this)
        StatusBarColorizer.colorize(this, true, getSurface4Color())
        binding.root.setBackgroundColor(getBackgroundColor())

        // The base margins are captured once, before the listener is registered. Each inset pass
        // therefore adds insets to the layout's own values instead of to the previous result, so
        // the margins never grow. If the params are not margin params, the base is 0.
        val fabDefaultLayoutParams = binding.actionButton.layoutParams as? ViewGroup.MarginLayoutParams
        fabMarginBottom = fabDefaultLayoutParams?.bottomMargin ?: 0
        fabMarginEnd = fabDefaultLayoutParams?.rightMargin ?: 0
        fabMarginStart = fabDefaultLayoutParams?.leftMargin ?: 0

        // Keep the toolbar below the status bar and the FAB clear of system bars and cutouts
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val topBar = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottomBar = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val horizontalCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topBar
            (binding.actionButton.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // For example, a base of 16 px plus an 80 px left cutout in landscape gives a left
                // margin of 96 px.
                leftMargin = fabMarginStart + horizontalCutout.left
                rightMargin = fabMarginEnd + horizontalCutout.right
                bottomMargin = fabMarginBottom + bottomBar
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    /**
     * Used when the subject id extra is missing.
     */
    private fun showErrorAndFinish() {
        Toast.makeText(this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun getSurface4Color(): Int {
        return SurfaceColors.SURFACE_4.getColor(this)
    }

    /**
     * Night mode uses SURFACE_0 and day mode uses SURFACE_1. The same color is restored when the
     * dashboard scrolls back to the top.
     */
    private fun getBackgroundColor(): Int {
        return when (isNightMode(this)) {
            true -> SurfaceColors.SURFACE_0
            false -> SurfaceColors.SURFACE_1
        }.getColor(this)
    }

    private fun observeSubject() {
        // Null emissions are ignored, so the title, the tint and currentSubject keep the last
        // subject.
        viewModel.subject.observe(this) { subjectObj ->
            subjectObj?.let { subject ->
                binding.actionButton.backgroundTintList = ColorStateList.valueOf(subject.color)
                supportActionBar?.title = subject.name
                currentSubject = subject
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content draws behind the system bars, which is why the insets listener pushes the
        // toolbar and FAB clear of them.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ThemeManager.applyThemeResource(this, R.style.Theme_GradeHelper_Planner)

        binding = CoordinatorScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If the extra is missing, the toast is shown and the activity finishes, and the return
        // skips all view and fragment setup.
        val subjectId = intent.extras?.getString("key_subject")
        if (subjectId == null) {
            showErrorAndFinish()
            return
        } else {
            viewModel.setSelectedSubjectId(subjectId)

            // getLong returns 0 for a missing key, so without the containsKey check term 0 would
            // be selected. Negative values, such as -1, leave the term unset.
            if (intent.extras?.containsKey("key_term") == true) {
                intent.extras?.getLong("key_term")?.let {
                    if (it >= 0L) viewModel.setSelectedTermId(it)
                }
            }
        }

        setupViews()
        observeSubject()

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(R.id.container, SubjectDashboardFragment::class.java, null)
            }
        }

        // Tint the background depending on the dashboard's scroll position
        supportFragmentManager.setFragmentResultListener(
            "scroll_y_key",
            this
        ) { _, result ->
            val backgroundColor = if (result.getInt("y", 0) == 0)
                // A y of 0, the top of the list, gives the plain background; any other value, such
                // as 120, gives the surface-4 color used for the status bar.
                getBackgroundColor()
            else
                getSurface4Color()
            binding.root.colorTransition(backgroundColor)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.coordinator_screen_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up finishes this activity instead of navigating to a parent.
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.m_action_delete -> {
                // The suspend call runs in lifecycleScope, so true is returned at once. finish
                // happens later, and only if the call returns true.
                lifecycleScope.launch {
                    val hasBeenDeleted = viewModel.hasSelectedSubject()
                    if (hasBeenDeleted) finish()
                }
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {

    }
}
