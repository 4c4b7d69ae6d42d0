/*
 * Shows a planner's attendance records as a list inside a scroll view, with a summary header and
 * an empty-state placeholder. onCreate builds the list adapter and its click handlers, and
 * onCreateView inflates the binding, styles the views, wires scroll and inset listeners, then
 * calls observeData. The timetable view model's navigation state is passed to the attendance stats
 * view model, whose attendance list and statistics then refresh the adapter and header. Every
 * callback reads the binding with !!, so each one assumes the view exists while it runs.
 */
package zalbevik.android.gradehelper

import agenda.ui.AttendanceAdapter
import app.data.Attendance
import databinding.FragmentAttendanceBinding
import app.billing.AttendanceStatsViewModel
import app.billing.AttendanceStatsViewModelFactory
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel
import app.dialog.AbsenceDelayDialog
import app.listeners.CountChangeListener
import alert.DialogBuilder
import editor.openEntityEditor
import windowsize.WindowSizeClass
import zalbevik.android.gradehelper.utilities.MyApplication
import extensions.getDialogBehavior
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.elevation.SurfaceColors
import kotlinx.coroutines.launch

class AttendanceFragment : MainActivityFragment() {
    /**
     * Null until onCreateView inflates the layout.
     */
    private var binding: FragmentAttendanceBinding? = null
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance. The
     * factory lambda runs lazily on first access and needs the fragment to be attached.
     */
    private val viewModel: TimetableViewModel by activityViewModels {
        val app = activity?.application as MyApplication
        ScheduleViewModelFactory2(requireActivity().application, app.plannerRepository, app.eventRepository, app.timetableRepository, app.collaborativeRepository, app.lessonRepository, app.holidayRepository)
    }
    /**
     * Scoped to this fragment, so its planner and records last only as long as the fragment.
     */
    private val absenceViewModel: AttendanceStatsViewModel by viewModels {
        val app = activity?.application as MyApplication
        AttendanceStatsViewModelFactory(requireActivity().application, app.attendanceRepository)
    }
    /**
     * Must be set in onCreate before onCreateView, which installs the count listener and attaches
     * it to the RecyclerView.
     */
    private lateinit var listAdapter: AttendanceAdapter

    /**
     * Passes the record's id as the entity id to the entity screen.
     */
    private val onAttendanceClick: (Attendance) -> Unit = {
        openEntityEditor(this, bundleOf("entity_type" to 1, "entity_id" to it.id))
    }

    /**
     * The confirm action launches absenceViewModel.addAttendance with the long-pressed record on
     * the fragment's lifecycle scope, so the call is cancelled if the fragment is destroyed.
     */
    private val onAttendanceLongClick: (Attendance) -> Unit = { attendance ->
        DialogBuilder.createDialog(
            requireContext(), R.drawable.ic_primary_24dp,
            R.string.delete_this_list, R.string.delete_this_list_message, R.string.scary_operation,
            { lifecycleScope.launch { absenceViewModel.addAttendance(attendance) } }, R.string.not_yet,
            isDestructive = true).show()
    }

    private val onAddClick = View.OnClickListener { showHelpDialog(it) }

    /**
     * Called by the adapter's count listener. For example, a count of 3 hides the placeholder and
     * a count of 0 shows it.
     */
    private fun toggleEmptyView(attendancesCount: Int) {
        binding!!.emptyState.root.visibility = if (attendancesCount > 0) View.GONE else View.VISIBLE
    }

    private fun onScrollChanged(root: ConstraintLayout, scrollView: NestedScrollView,
                                scrollX: Int, scrollY: Int, oldScrollX: Int,
                                oldScrollY: Int) {
        // Only the vertical offset matters: at the top (scrollY 0) the base surface color is used,
        // and any other offset uses the alternate color.
        val color = if (scrollY != 0) surfaceColorAlt() else surfaceColor()
        root.colorTransition(color)
    }

    /**
     * The padding arguments are the originals captured in onCreateView, so each inset pass adds
     * insets to fixed values instead of stacking. For example, a bottom padding of 16 with a 48
     * navigation bar gives 64 on every pass, never 112.
     */
    private fun applyWindowInsets(paddingTop: Int, paddingLeft: Int, paddingRight: Int,
                                  paddingBottom: Int, v: View,
                                  insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val top = systemBars.top
        val bottom = systemBars.bottom
        // Horizontal padding comes only from the display cutout, not from the system bars.
        val left = displayCutout.left
        val right = displayCutout.right
        v.setPaddingTop(paddingTop + top)
        binding!!.container.setPaddingLeft(paddingLeft + left)
        binding!!.container.setPaddingRight(paddingRight + right)
        binding!!.container.setPaddingBottom(paddingBottom + bottom)
        // Returns the insets unconsumed, so child views still receive them.
        return insets
    }

    private fun showHelpDialog(view: View) {
        // Falls back to a wrap-content bottom sheet when there is no activity.
        val behavior = activity?.let { getDialogBehavior(it) }
            ?: BottomSheet(LayoutMode.WRAP_CONTENT)
        // The added-record callback is empty, so this fragment updates only through its LiveData
        // observers.
        AbsenceDelayDialog.createDialog(requireContext(), behavior,
            function = {}).show()
    }

    private fun observeData() {
        // All observers use viewLifecycleOwner, so they stop when the view is destroyed. Each
        // navigation state is forwarded to setPlanner, which drives the attendance and statistics
        // streams below.
        viewModel.selectedPlanner.observe(viewLifecycleOwner) { absenceViewModel.setPlanner(it) }
        absenceViewModel.attendances.observe(viewLifecycleOwner) { attendances ->
            listAdapter.setAttendances(attendances)
            binding!!.absenceHeader.setRecords(attendances)
            // Without an activity both classes are null and the header visibility is left
            // unchanged.
            val (widthClass, heightClass) = activity?.let { WindowSizeClass.compute(it) }
                ?: Pair(null, null)
            // The header is only shown on windows that are wider than medium and taller than compact
            if (widthClass != null && heightClass != null
                && widthClass > WindowSizeClass.MEDIUM && heightClass > WindowSizeClass.COMPACT) {
                binding!!.absenceHeader.visibility = View.VISIBLE
            }
        }
        absenceViewModel.statistics.observe(viewLifecycleOwner) { stats ->
            binding!!.absenceHeader.setMaxValues(stats.first ?: 14, stats.second ?: 14)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance in onCreate, so the same adapter is reused when the
        // view is recreated.
        listAdapter = AttendanceAdapter(requireContext()).also {
            it.onItemClick = onAttendanceClick
            it.onItemLongClick = onAttendanceLongClick
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAttendanceBinding.inflate(inflater, container, false)
        val root = binding!!.root
        if (isMainActivityLargeScreen()) {
            root.setPaddingLeft(resources.getDimensionPixelSize(R.dimen.g1_tablet_home_screen_content_padding_horizontal))
        }
        // When both checks pass, this padding overwrites the one set just above.
        if (!isMainActivityLandscape()) {
            root.setPaddingLeft(resources.getDimensionPixelSize(R.dimen.home_screen_content_padding))
        }
        // Hidden at first. It becomes visible either from the planner check below or later from
        // the adapter's count listener.
        binding!!.emptyState.root.visibility = View.GONE
        // Shows the empty state when no planner is selected
        viewLifecycleOwner.lifecycleScope.launch {
            if (viewModel.loadCurrentPlanner() == null) {
                binding!!.emptyState.root.visibility = View.VISIBLE
            }
        }
        binding!!.emptyState.title.setText(R.string.no_attendances_yet)
        binding!!.emptyState.description.setText(R.string.no_attendances_yet_message)
        Glide.with(binding!!.emptyState.image).load(R.drawable.ic_empty_state_attendances)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding!!.emptyState.image)

        root.setBackgroundColor(surfaceColor())

        binding!!.scrollView.setBackgroundColor(surfaceColor())

        listAdapter.countListener = CountChangeListener { attendancesCount: Int ->
            toggleEmptyView(attendancesCount)
        }
        binding!!.recyclerView.adapter = listAdapter
        // Vertical scrolling is disabled, so the NestedScrollView handles all scrolling.
        binding!!.recyclerView.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean = false
        }

        binding!!.absenceHeader.setCardBackgroundColor(cardBackgroundColor())
        binding!!.absenceHeader.clickListener = onAddClick

        // The background changes with scrolling only when shouldShowH1OrNotG1 is false.
        if (!shouldShowLandscapeOrNotLargeScreen()) {
            binding!!.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                onScrollChanged(root, v, scrollX, scrollY, oldScrollX,
                    oldScrollY)
            })
        }
        // Captured before the insets listener is installed, so these values stay the base for
        // every inset pass.
        val paddingTop = binding!!.root.paddingTop
        val paddingBottom = binding!!.container.paddingBottom
        val paddingLeft = binding!!.container.paddingLeft
        val paddingRight = binding!!.container.paddingRight
        ViewCompat.setOnApplyWindowInsetsListener(root) { v: View, insets: WindowInsetsCompat ->
            applyWindowInsets(paddingTop, paddingLeft, paddingRight, paddingBottom, v, insets)
        }

        observeData()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and resets the status bar to this screen's surface color.
        activity?.let { StatusBarColorizer.colorize(it, true, surfaceColor()) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Night mode uses SURFACE_0 and day mode uses SURFACE_1. cardBackgroundColor uses the opposite
     * pair.
     */
    private fun surfaceColor(): Int =
        if (context?.let { NightModeUtils.isNightMode(it) } == true)
            SurfaceColors.SURFACE_0.getColor(requireContext())
        else
            SurfaceColors.SURFACE_1.getColor(requireContext())

    /**
     * Returns SURFACE_2 in both modes.
     */
    private fun surfaceColorAlt(): Int =
        if (context?.let { NightModeUtils.isNightMode(it) } == true)
            SurfaceColors.SURFACE_2.getColor(requireContext())
        else
            SurfaceColors.SURFACE_2.getColor(requireContext())

    private fun cardBackgroundColor(): Int =
        if (context?.let { NightModeUtils.isNightMode(it) } == true)
            SurfaceColors.SURFACE_1.getColor(requireContext())
        else
            SurfaceColors.SURFACE_0.getColor(requireContext())
}
