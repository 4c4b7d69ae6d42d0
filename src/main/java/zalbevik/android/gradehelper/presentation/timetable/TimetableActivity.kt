/*
 * Shows a weekly timetable in one fragment under a toolbar and wires two view models together.
 * When the timetable view model emits a schedule or planner, the activity copies it into the
 * shared lesson view model that the fragment also uses. For hour-based schedules it also posts a
 * pending selection offset worked out from the current time. The shared model's date header drives
 * the toolbar title. Window insets are applied by hand because the window draws edge to edge, and
 * toolbar menu actions either close the screen, open settings, or send a fragment result.
 */
package zalbevik.android.gradehelper.presentation.timetable

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.os.bundleOf
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.add
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.fragment.TimetableWeeklyFragment
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.settings.PreferenceActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import databinding.ActivityTimetableBinding
import view.extensions.StatusBarColorizer
import view.extensions.DimensionUtil
import java.time.LocalTime
import kotlin.math.roundToInt
import com.google.android.material.elevation.SurfaceColors
import helpers.AppLiveDataSetup
import app.livedata.toMinuteOfDay
import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.billing.TimetableViewModel2
import app.billing.PlannerViewModelFactory5

/**
 * Hosts TimetableWeeklyFragment and connects it to application-wide stores through two view
 * models.
 */
class TimetableActivity : AppCompatActivity() {
    private lateinit var binding: ActivityTimetableBinding

    /**
     * Created lazily on first access; the factory takes its store and backup from the application,
     * which must be a MyApplication or the cast throws.
     */
    private val timetableViewModel: TimetableViewModel2 by viewModels<TimetableViewModel2>(
        factoryProducer = {
            PlannerViewModelFactory5(
                application,
                (application as MyApplication).plannerRepository,
                (application as MyApplication).timetableRepository
            )
        }
    )
    /**
     * Shared with the hosted fragment through this activity's ViewModelStore; the factory pulls
     * six dependencies from MyApplication.
     */
    private val sharedViewModel: DateViewModel by viewModels<DateViewModel>(
        factoryProducer = {
            LessonViewModel(
                application,
                (application as MyApplication).subjectRepository,
                (application as MyApplication).timetableRepository,
                (application as MyApplication).collaborativeRepository,
                (application as MyApplication).lessonRepository,
                (application as MyApplication).lessonOccurrenceRepository,
                (application as MyApplication).holidayRepository
            )
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before `super.onCreate` so the window is edge to edge before any content is
        // attached, which is why the inset listener below sets the margins itself.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // The theme must be applied before inflating the binding so the inflated views pick up its
        // attributes.
        ThemeManager.applyThemeOption(this)

        binding = ActivityTimetableBinding.inflate(
            layoutInflater
        )
        setContentView(binding.getRoot())
        setSupportActionBar(binding.toolbar)
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }

        binding.getRoot().setBackgroundColor(this.surfaceColorElevated)
        StatusBarColorizer.colorize(
            this,
            true,
            this.surfaceColorBase
        )
        AppLiveDataSetup.setup(this)

        // The container's side margins are read once, before any insets arrive, so each inset pass
        // adds the cutout to the base margin instead of adding it again to a margin already
        // widened.
        val fabLeftMargin =
            (binding.container.getLayoutParams() as? MarginLayoutParams)?.leftMargin ?: 0
        val fabRightMargin =
            (binding.container.getLayoutParams() as? MarginLayoutParams)?.rightMargin ?: 0
        // Can run many times (rotation, cutout changes), and each pass recomputes the margins from
        // the saved base values.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.toolbar,
            OnApplyWindowInsetsListener { _: View, insets: WindowInsetsCompat ->
                val statusBarInsets: Insets =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // `cutoutLeft` and `cutoutRight` hold the same display-cutout insets; only the
                // `.left` side of one and the `.right` side of the other are used.
                val cutoutLeft: Insets =
                    insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                val cutoutRight: Insets =
                    insets.getInsets(WindowInsetsCompat.Type.displayCutout())

                val layoutParams: ViewGroup.LayoutParams? = binding.getRoot().getLayoutParams()
                // Pushes the whole root below the system bars; with a 24 px status bar, the top
                // margin becomes 24.
                if (layoutParams is MarginLayoutParams) {
                    (layoutParams as MarginLayoutParams).topMargin = statusBarInsets.top
                }

                val fabParams = binding.container.getLayoutParams() as? MarginLayoutParams
                if (fabParams != null) {
                    // Example: a base left margin of 16 px and a 30 px left cutout give a left
                    // margin of 46 px.
                    fabParams.leftMargin = fabLeftMargin + cutoutLeft.left
                    fabParams.rightMargin = fabRightMargin + cutoutRight.right
                }
                // Insets are returned unconsumed, so views further down still receive them.
                insets
            })

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would create a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                // The argument turns off lesson insertion inside this fragment instance.
                add<TimetableWeeklyFragment>(
                    R.id.timetable_fragment_container,
                    args = bundleOf("allow_insert_of_lessons" to false)
                )
            }
        }
        // Every emission overwrites the shared model's timetable, including null, so the fragment
        // always sees the latest schedule.
        this.timetableViewModel.timetableLive.observe(this, Observer { timetable ->
            this.sharedViewModel.setSelectedTimetable(timetable)
            if (timetable != null && timetable.timeFormat == Timetable.Granularity.HOUR) {
                val pendingSelection = this.sharedViewModel.pendingSelection
                val now = LocalTime.now()
                // Takes the hour of day as a fraction, subtracts 2, and scales by 80 dp per hour;
                // at 10:30 that is (630/60 − 2) × 80 dp = 8.5 × 80 dp, or 1360 px if 80 dp is 160
                // px.
                val offset = (((now.toMinuteOfDay() / 60f) - 2f) * DimensionUtil.dpToPx(80)).roundToInt()
                // `postValue` is safe from any thread; before 02:00 the offset is negative and is
                // raised to 0.
                pendingSelection.postValue(
                    (offset.coerceAtLeast(0))
                )
            }
        })
        this.timetableViewModel.planner.observe(this, Observer { planner ->
            this.sharedViewModel.setSelectedPlanner(planner)
        })
        sharedViewModel.dateHeader.observe(this, Observer { title ->
            supportActionBar?.title = title
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.menu_timetable_screen, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        if (id == android.R.id.home) {
            finish()
            return true
        } else if (id == R.id.action_settings) {
            val i = Intent(this, PreferenceActivity::class.java)
            i.putExtra("Type", 2)
            startActivity(i)
            return true
        } else if (id == R.id.action_toolbar_jump_current_day) {
            // Sends an empty result under the key "home" to any listener registered for that key
            // on this fragment manager.
            supportFragmentManager.setFragmentResult("home", bundleOf())
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Resolved again on every read, so the color follows the current theme.
     */
    private val surfaceColorElevated: Int
        get() = SurfaceColors.SURFACE_2.getColor(this)

    private val surfaceColorBase: Int
        get() = SurfaceColors.SURFACE_0.getColor(this)
}
