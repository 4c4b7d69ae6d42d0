/*
 * Hosts the timetable screen. Depending on the layout mode it puts either a day view or a weekly
 * view into the activity's fragment container, and it passes the selected planner and timetable on
 * to the date view model. The date header becomes the action bar title. In onCreate it seeds an
 * initial scroll position, and in onCreateView it builds the view, applies padding, sets colours
 * and starts observing. Menu items open a settings sheet or the collaboration flow, or jump back
 * to today.
 */
package timetable

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import app.collaborative.CollaborativeInvitations
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.MainActivityFragment
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.fragment.TimetableWeeklyFragment
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.settings.AccountActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.TimetableBinding
import app.livedata.toMinuteOfDay
import weekview.WeekFragment
import view.extensions.DimensionUtil
import view.extensions.StatusBarColorizer
import view.extensions.isNightMode
import view.extensions.setPaddingBottom
import app.timetable.actions.TimetableHost
import java.time.LocalDate
import java.time.LocalTime
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.repository.AuthRepository
import com.google.android.material.elevation.SurfaceColors
import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableSettingsViewModel
import app.billing.TimetableSettingsViewModel.TimetableLayout
import app.billing.TimetableViewModel
import app.billing.TimetableViewModelFactory

class TimetableFragment : MainActivityFragment(), TimetableHost {

    companion object

    /**
     * Set in onCreateView. onResume passes it to the status bar colorizer, so before the view
     * exists it is still 0.
     */
    private var defaultBackgroundColor: Int = 0

    private var backgroundColor: Int = 0

    /**
     * Throws if read before onCreateView or after onDestroyView, so it must only be used while the
     * view exists.
     */
    private val binding get() = _binding!!
    private var _binding: TimetableBinding? = null

    /**
     * Every view model here is scoped to the activity, so it is shared with sibling fragments and
     * survives this fragment's recreation. The factory lambda runs only when the activity has no
     * instance yet.
     */
    private val viewModeViewModel by activityViewModels<TimetableSettingsViewModel> {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        TimetableViewModelFactory(application, app.plannerRepository, app.timetableRepository, app.collaborativeRepository)
    }
    private val dateViewModel by activityViewModels<DateViewModel> {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        LessonViewModel(
            application, app.subjectRepository, app.timetableRepository,
            app.collaborativeRepository, app.lessonRepository, app.lessonOccurrenceRepository, app.holidayRepository
        )
    }

    override val timetableViewModel by activityViewModels<TimetableViewModel> {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        ScheduleViewModelFactory2(
            application,
            app.plannerRepository,
            app.eventRepository,
            app.timetableRepository,
            app.collaborativeRepository,
            app.lessonRepository,
            app.holidayRepository
        )
    }
    override val productStatusViewModel by activityViewModels<ProductStatusViewModel> {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        ProductStatusViewModelFactory(
            application,
            app.createGradeRepository()
        )
    }


    /**
     * Assigned in onCreate. The launch helpers read isSignedIn from it, so they must not run
     * before onCreate.
     */
    lateinit var authRepository: AuthRepository


    /**
     * In DAY mode this returns the date view model's current value, which can be null if nothing
     * has been set yet. In any other mode, or when no mode has been set yet, it returns today's
     * date.
     */
    fun getSelectedDate(): LocalDate? {
        return when (viewModeViewModel.timetableModeLive.value) {
            TimetableLayout.DAY -> dateViewModel.selectedDate.value
            else -> LocalDate.now()
        }
    }

    /**
     * Called once per view from onCreateView. All observers are tied to viewLifecycleOwner, so
     * they stop when the view is destroyed.
     */
    private fun observeViewModels() {
        timetableViewModel.selectedPlanner.observe(viewLifecycleOwner) {
            dateViewModel.setSelectedPlanner(it)
        }
        timetableViewModel.selectedTimetable.observe(viewLifecycleOwner) {
            dateViewModel.setSelectedTimetable(it)
        }
        dateViewModel.dateHeader.observe(viewLifecycleOwner, {
            val activityCompat = activity as? AppCompatActivity
            activityCompat?.supportActionBar?.title = it
        })
        viewModeViewModel.timetableModeLive.observe(viewLifecycleOwner) { mode ->
            val fm = activity?.supportFragmentManager ?: return@observe
            // The transaction targets the activity's fragment manager, not the child manager. Each
            // mode emission replaces whatever is in fragment_container and tags it with the
            // class's simple name.
            fm.commit {
                setReorderingAllowed(true)
                when (mode) {
                    TimetableLayout.DAY -> replace(
                        R.id.fragment_container,
                        WeekFragment::class.java,
                        null,
                        WeekFragment::class.simpleName
                    )

                    else -> replace(
                        R.id.fragment_container,
                        TimetableWeeklyFragment::class.java,
                        null,
                        TimetableWeeklyFragment::class.simpleName
                    )
                }
            }
        }
    }


    /**
     * Loads the selected timetable inside a coroutine. If there is none, it attaches a timetable
     * fragment. If there is one, it uses the collaborative conversion when the user is signed in,
     * and otherwise opens the account screen.
     */
    private fun launchTimetableEditor(): Job =
        lifecycleScope.launch {
            val timetable = timetableViewModel.loadSelectedTimetable()
            if (timetable == null)
                attachTimetableFragment(requireContext(), childFragmentManager)
            else if (authRepository.isSignedIn) {

                CollaborativeInvitations.convertTimetable(
                    requireContext(), childFragmentManager, timetable
                )
            } else {
                val intent = Intent(requireContext(), AccountActivity::class.java)
                startActivity(intent)
            }
        }

    /**
     * Takes the same three branches as the editor launcher. When signed in, it creates an
     * invitation and passes two callbacks: one starts the editor launcher, the other shows the
     * info sheet if the activity is a BillingHost.
     */
    private fun launchTimetableDialog(): Job =
        lifecycleScope.launch {
            val timetable = timetableViewModel.loadSelectedTimetable()
            if (timetable == null)
                attachTimetableFragment(requireContext(), childFragmentManager)
            else if (authRepository.isSignedIn) {
                CollaborativeInvitations.createInvitation(
                    requireContext(), childFragmentManager, timetable,
                    { launchTimetableEditor() },
                    { (activity as? BillingHost)?.showInfoSheet() }
                )
            } else {
                val intent = Intent(requireContext(), AccountActivity::class.java)
                startActivity(intent)
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
        val app = context?.applicationContext as MyApplication
        authRepository = app.createDataSource()


        lifecycleScope.launch {
            // Suspends until the LiveData holds a value, then takes only that first value.
            val timetable = timetableViewModel.selectedTimetable.asFlow().first()
            // Only runs for hour-granular timetables, or when there is no timetable. Because
            // pendingSelection lives in the activity-scoped model, a value that is already set is
            // kept and not overwritten on recreation.
            if ((timetable == null || timetable.timeFormat == Timetable.Granularity.HOUR)
                && dateViewModel.pendingSelection.value == null
            ) {
                // Initial scroll offset: two hours before the current time, 80dp per hour
                val time = LocalTime.now()
                // With a minute-of-day value of 570, this gives 570 / 60 − 2 = 7.5 hours.
                val hours = time.toMinuteOfDay() / 60.0f - 2.0f
                // If 80dp converts to 200px, 7.5 hours gives a position of 1500. Early in the day
                // the result is negative, and the coercion below clamps it to 0.
                val startPos = (hours * DimensionUtil.dpToPx(80)).roundToInt()
                dateViewModel.pendingSelection.value = startPos.coerceAtLeast(0)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_main, menu)
        // The edit-lessons item and the timetable item are both passed to StatusBarColorizer.apply
        // with colorOnSurfaceVariant.
        StatusBarColorizer.apply(
            this, menu.findItem(R.id.action_edit_lessons),
            R.attr.colorOnSurfaceVariant
        )
        StatusBarColorizer.apply(
            this, menu.findItem(R.id.timetable_menu), R.attr.colorOnSurfaceVariant
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TimetableBinding.inflate(inflater, container, false)
        val view = binding.root

        // When both conditions hold, the second setPaddingBottom runs last, so the bottom
        // navigation bar height is the value that stays.
        if (isMainActivityLargeScreen())
            view.setPaddingBottom(resources.getDimensionPixelSize(R.dimen.g1_tab_layout_height))
        if (!isMainActivityLandscape())
            view.setPaddingBottom(resources.getDimensionPixelSize(R.dimen.bottom_nav_bar_height))
        // In this branch the view uses the default colour, which is SURFACE_0 in night mode and
        // SURFACE_1 otherwise. In the else branch the view uses SURFACE_2, and the default colour
        // is SURFACE_0 for the status bar.
        if (shouldShowLandscapeOrNotLargeScreen()) {
            backgroundColor = SurfaceColors.SURFACE_1.getColor(view.context)
            defaultBackgroundColor = when {
                view.context.isNightMode -> SurfaceColors.SURFACE_0.getColor(view.context)
                else -> SurfaceColors.SURFACE_1.getColor(view.context)
            }
            view.setBackgroundColor(defaultBackgroundColor)
        } else {
            backgroundColor = SurfaceColors.SURFACE_2.getColor(view.context)
            defaultBackgroundColor = SurfaceColors.SURFACE_0.getColor(view.context)
            view.setBackgroundColor(backgroundColor)
        }
        // Registered on the activity's manager with viewLifecycleOwner, so it is removed when the
        // view is destroyed. The incoming bundle is copied before it is passed to the lesson
        // editor.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "create_lesson",
            viewLifecycleOwner
        ) { _, bundle ->
            lifecycleScope.launch {
                activity?.let { openLessonEditor(it, childFragmentManager, Bundle(bundle)) }
            }
        }
        // Captures the layout's own top padding once. Adding the inset to this fixed base keeps
        // repeated inset dispatches from stacking padding on every pass.
        val border = view.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                v.paddingLeft,
                inset.top + border,
                v.paddingRight, v.paddingBottom
            )
            // Returning the insets unconsumed lets child views receive them too.
            insets
        }
        observeViewModels()
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy so the fragment does not hold it after the view is gone.
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_edit_lessons -> {
                SettingsBottomSheetFragment().show(childFragmentManager, SettingsBottomSheetFragment::class.simpleName)
                true
            }

            // The returned Job is ignored. The work runs in lifecycleScope and is cancelled with
            // the fragment.
            R.id.timetable_menu -> {
                launchTimetableDialog()
                true
            }

            R.id.today -> {
                // Resets the shared selected date and sends an empty "home" result through the
                // activity's fragment manager to whichever listener is registered there.
                dateViewModel.setSelectedDate(LocalDate.now())
                activity?.supportFragmentManager?.setFragmentResult("home", bundleOf())
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the status bar colour on every resume, because other screens may have changed
        // it while this one was in the background.
        activity?.let { StatusBarColorizer.colorize(it, true, defaultBackgroundColor) }
    }
}
