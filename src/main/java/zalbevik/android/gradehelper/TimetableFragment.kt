/*
 * Shows a planner's events, lessons, timetable and holidays in one RecyclerView list, and routes
 * taps on items to detail screens, a lesson bottom sheet, navigation or the view models.
 * onCreateView builds the colors, adapter callbacks and inset handling, then observeData chains
 * the view models. The selected planner and timetable from timetableViewModel are pushed into
 * lessonViewModel and sharedViewModel, and lessonViewModel's lessons are forwarded to
 * sharedViewModel. sharedViewModel's combined data then fills the adapter. When no planner is
 * selected, an empty list is loaded instead.
 */
package zalbevik.android.gradehelper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.home.ListAdapter
import zalbevik.android.gradehelper.presentation.timetable.dialog.LessonBottomSheetDialogFragment
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.ListScreenBinding
import app.livedata.toMinuteOfDay
import app.timetable.actions.TimetableHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import editor.EditNavigator
import view.extensions.colorTransition
import view.extensions.StatusBarColorizer.colorize as applyStatusBarColor
import view.extensions.DimensionUtil
import view.extensions.NightModeUtils.isNightMode
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import app.billing.DateViewModel
import app.billing.LessonViewModel as DateViewModelFactory
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import app.billing.ScheduleViewModel
import app.billing.ScheduleViewModelFactory
import app.billing.TimetableViewModel
import app.billing.ScheduleViewModelFactory2 as TimetableViewModelFactory
import java.time.LocalTime
import kotlin.math.roundToInt

/**
 * Implements TimetableHost by overriding timetableViewModel and plannerViewModel. Those two and
 * lessonViewModel are activity-scoped, so other fragments of the same activity share their state,
 * while sharedViewModel lives only as long as this fragment.
 */
class TimetableFragment : MainActivityFragment(), TimetableHost {

    companion object

    /**
     * Background of the root and list, and the status bar color applied in onResume; also the
     * color the toolbar returns to when the list is scrolled back to the top.
     */
    private var surfaceColor: Int = 0

    private var alternateSurfaceColor: Int = 0

    /**
     * Root background while the list is scrolled away from the top; it is SURFACE_4 when not
     * embedded, otherwise SURFACE_3 at night and SURFACE_0 by day.
     */
    private var scrolledSurfaceColor: Int = 0

    private var binding: ListScreenBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that window binding is null and
     * this accessor throws.
     */
    private val getBinding get() = binding!!

    override val timetableViewModel: TimetableViewModel by activityViewModels {
        val app = requireActivity().application as MyApplication
        TimetableViewModelFactory(
            requireActivity().application,
            app.plannerRepository,
            app.eventRepository,
            app.timetableRepository,
            app.collaborativeRepository,
            app.lessonRepository,
            app.holidayRepository
        )
    }

    private val lessonViewModel: DateViewModel by activityViewModels {
        val app = requireActivity().application as MyApplication
        DateViewModelFactory(
            requireActivity().application,
            app.subjectRepository,
            app.timetableRepository,
            app.collaborativeRepository,
            app.lessonRepository,
            app.lessonOccurrenceRepository,
            app.holidayRepository
        )
    }

    override val productStatusViewModel: ProductStatusViewModel by activityViewModels {
        val app = requireActivity().application as MyApplication
        ProductStatusViewModelFactory(
            requireActivity().application,
            app.createGradeRepository()
        )
    }

    private val sharedViewModel: ScheduleViewModel by viewModels {
        val app = requireActivity().application as MyApplication
        ScheduleViewModelFactory(
            requireActivity().application,
            app.eventRepository,
            app.holidayRepository
        )
    }

    private lateinit var listAdapter: ListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ListScreenBinding.inflate(inflater, container, false)

        val view = getBinding.root
        if (hasNavigationRail()) {
            view.setPaddingStart(resources.getDimensionPixelSize(R.dimen.h1_main_activity_horizontal_padding))
        }

        if (!hasBottomNavigation()) {
            view.setPaddingStart(resources.getDimensionPixelSize(R.dimen.g1_list_detail_padding))
        }

        // In both branches surfaceColor and alternateSurfaceColor are the same pair swapped by
        // night mode (SURFACE_0/SURFACE_1 at night, SURFACE_1/SURFACE_0 by day), so only
        // scrolledSurfaceColor depends on isEmbedded.
        if (isEmbedded()) {
            surfaceColor = if (isNightMode(view.context)) {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_1.getColor(requireContext())
            }
            alternateSurfaceColor = if (!isNightMode(view.context)) {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_1.getColor(requireContext())
            }
            scrolledSurfaceColor = if (isNightMode(view.context)) {
                SurfaceColors.SURFACE_3.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            }
        } else {
            surfaceColor = if (isNightMode(view.context)) {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_1.getColor(requireContext())
            }
            alternateSurfaceColor = if (!isNightMode(view.context)) {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_1.getColor(requireContext())
            }
            scrolledSurfaceColor = SurfaceColors.SURFACE_4.getColor(requireContext())
        }

        view.setBackgroundColor(surfaceColor)
        getBinding.recyclerView.setBackgroundColor(surfaceColor)

        listAdapter = ListAdapter(requireActivity(), viewLifecycleOwner)
        listAdapter.setOnEventClick {
            openEntity(it)
        }

        listAdapter.setOnEventComplete {
            sharedViewModel.completeEvent(it)
        }

        listAdapter.setOnLessonClick {
            // The lesson is handed to the sheet before show, so the dialog has its selection when
            // it is created.
            val dialogFragment = LessonBottomSheetDialogFragment()
            dialogFragment.selectLesson(it)
            dialogFragment.show(
                childFragmentManager,
                LessonBottomSheetDialogFragment::class.simpleName
            )
        }

        listAdapter.setOnNavigationClick {
            (activity as? MainActivity)?.navigateTo(it)
        }

        listAdapter.setOnFabToggle {
            // Posts an empty result under "key_fab_toggle" on the activity's fragment manager, so
            // any listener registered there for that key receives it.
            activity?.supportFragmentManager?.setFragmentResult(
                "key_fab_toggle",
                bundleOf()
            )
        }

        listAdapter.setOnAddClick {
            lifecycleScope.launch {
                val currentActivity = activity
                if (currentActivity != null) {
                    openLessonEditor(currentActivity, childFragmentManager, bundleOf())
                }
            }
        }

        listAdapter.setOnItemAddClick {
            lifecycleScope.launch {
                // Waits for the first loaded data set and shows it
                sharedViewModel.combinedData.asFlow().first { data ->
                    if (data != null) {
                        listAdapter.load(
                            data.events,
                            data.lessons ?: emptyList(),
                            data.timetable,
                            data.holidays,
                            productStatusViewModel.fetchStatus(),
                            !isEmbedded()
                        )
                    }
                    data != null
                }
            }
        }

        listAdapter.setSurfaceColor(alternateSurfaceColor)

        getBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@TimetableFragment.context)
            adapter = listAdapter
            // Item changes are not expected to resize the RecyclerView itself, which lets it skip
            // a full relayout when the adapter content changes.
            setHasFixedSize(true)
        }

        // The toolbar color only follows scrolling in the bottom-navigation layout without a
        // navigation rail.
        if (!hasNavigationRail() && hasBottomNavigation()) {
            getBinding.recyclerView.apply {
                addOnScrollListener(ToolbarScrollListener(view, this@TimetableFragment))
            }
        }

        lifecycleScope.launch {
            // With no current planner there is nothing for the view models to combine, so an empty
            // list is shown straight away.
            if (timetableViewModel.loadCurrentPlanner() == null) {
                loadItems()
            }
        }

        // The base paddings are captured once, before the listener, so each insets dispatch adds
        // insets to the original values instead of piling up on padding from an earlier pass.
        val topBase = view.paddingTop
        val leftBase = getBinding.recyclerView.paddingLeft
        val rightBase = getBinding.recyclerView.paddingRight
        val bottomBase = getBinding.recyclerView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val left = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left
            val right = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right
            v.setPaddingTop(topBase + top)
            getBinding.recyclerView.setPaddingLeft(leftBase + left)
            getBinding.recyclerView.setPaddingRight(rightBase + right)
            getBinding.recyclerView.setPaddingBottom(bottomBase + bottom)
            insets
        }

        if (shouldUseTimeLine()) {
            // Initial scroll offset derived from the current time of day
            lifecycleScope.launch {
                // Only the first timetable value is used, so the offset is computed once per view
                // creation.
                val timetable = timetableViewModel.selectedTimetable.asFlow().first()
                // The offset is set only for an hour-based or missing timetable, and only if no
                // pending selection is already stored, so an existing position in the
                // activity-scoped view model is kept.
                if ((timetable == null || timetable.timeFormat == Timetable.Granularity.HOUR)
                    && lessonViewModel.pendingSelection.value == null
                ) {
                    val now = LocalTime.now()
                    val start = 2f
                    val currentTimeF = now.toMinuteOfDay() / 60f
                    val diff = currentTimeF - start
                    // For example, if toMinuteOfDay gives 630 (10:30), currentTimeF is 10.5 and
                    // diff is 8.5, so the offset is 8.5 times the pixel size of 80dp. Before 02:00
                    // diff is negative and the result is clamped to 0.
                    val offsetY = (diff * DimensionUtil.dpToPx(80)).roundToInt().coerceAtLeast(0)
                    lessonViewModel.pendingSelection.value = offsetY
                }
            }
        }

        observeData()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment;
        // getBinding throws after this.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        activity?.apply { applyStatusBarColor(this, true, surfaceColor) }
    }

    class ToolbarScrollListener(
        private val layout: ConstraintLayout,
        private val fragment: TimetableFragment
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Calls with no vertical movement are ignored, so horizontal or zero-distance
            // notifications never trigger a color animation.
            if (dy == 0) return

            // An offset of exactly 0 means the first item is fully at the top; any other value
            // switches to the scrolled color.
            val y = recyclerView.computeVerticalScrollOffset()
            val isTop = y == 0

            layout.colorTransition(if (isTop) fragment.surfaceColor else fragment.scrolledSurfaceColor)
        }
    }

    // region Data

    private fun observeData() {
        // A non-null planner feeds both sharedViewModel and lessonViewModel; a null one clears the
        // list through loadItems.
        timetableViewModel.selectedPlanner.observe(viewLifecycleOwner) {
            if (it != null) {
                sharedViewModel.setPlanner(it)
                lessonViewModel.setSelectedPlanner(it)
            } else {
                loadItems()
            }
        }
        timetableViewModel.selectedTimetable.observe(viewLifecycleOwner) {
            lessonViewModel.setSelectedTimetable(it)
            sharedViewModel.setTimetable(it)
        }
        lessonViewModel.selectedPlannerTitle.observe(viewLifecycleOwner) {
            getBinding.toolbar?.title = it
        }
        // Lessons (with their occurrences) arrive through lessonViewModel and are handed on to
        // sharedViewModel, which merges them into combinedData with events, timetable and holidays.
        lessonViewModel.lessonsForTimetable.observe(viewLifecycleOwner) {
            sharedViewModel.setEvents(it)
        }
        sharedViewModel.timeLiveData.observe(viewLifecycleOwner) {
            listAdapter.setCompletedCount(it!!)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the fragment reaches RESUMED and is cancelled when it
            // drops below it, so the adapter is only loaded while the screen is resumed. isPremium
            // is read once per resume, not per emission.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                val isPremium = productStatusViewModel.fetchStatus()
                sharedViewModel.combinedData.asFlow().collect { data ->
                    if (data != null) {
                        listAdapter.load(
                            data.events,
                            data.lessons ?: emptyList(),
                            data.timetable,
                            data.holidays,
                            isPremium,
                            !isEmbedded()
                        )
                    }
                }
            }
        }
    }

    private fun openEntity(entity: RealmEvent) {
        val args = Bundle()
        args.putString("entity_id", entity.id)
        // The id is always added, but only Homework, Exam and Reminder add an "entity_type"; any
        // other RealmEvent subclass is opened with the id alone.
        when (entity) {
            is Homework -> args.putInt("entity_type", 4)
            is Exam -> args.putInt("entity_type", 5)
            is Reminder -> args.putInt("entity_type", 6)
        }
        EditNavigator.open(this, args)
    }

    // endregion

    // Shows an empty list
    private fun loadItems() = lifecycleScope.launch {
        listAdapter.load(
            emptyList(),
            emptyList(),
            null,
            emptyList(),
            productStatusViewModel.fetchStatus()
        )
    }
}
