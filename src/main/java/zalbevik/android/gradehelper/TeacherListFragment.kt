/*
 * Shows the teachers of the selected planner in a list, with an illustrated placeholder when there
 * is nothing to show. The adapter is built once in onCreate and sends item clicks and list counts
 * back to this fragment. View models pass planner selection to the teacher list, and teacher
 * selection to a detail pane. In two-pane layouts, those that have a fragment container, a click
 * fills a child TeacherFragment; otherwise it starts TeacherActivity. The colours resolved in
 * onCreateView are shared with the scroll listener and with onResume.
 */
package zalbevik.android.gradehelper

import agenda.ui.TeacherListAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.teachers.TeacherActivity
import zalbevik.android.gradehelper.teachers.TeacherFragment
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.ScreenWithListBinding
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.isNightMode
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import kotlinx.coroutines.launch
import app.listeners.CountChangeListener
import app.listeners.NavigationListener
import app.billing.PlannerTeacherLookupViewModel
import app.billing.PlannerTeacherViewModel
import app.billing.PlannerTeacherViewModelFactory
import app.billing.TeacherLookupViewModelFactory
import app.billing.TimetableViewModel
import app.billing.ScheduleViewModelFactory2

class TeacherListFragment : MainActivityFragment() {
    /**
     * Activity-scoped, so the same instance is shared by every fragment of the host activity; the
     * factory pulls its dependencies from MyApplication.
     */
    private val mainViewModel: TimetableViewModel by activityViewModels {
        ScheduleViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }
    /**
     * Activity-scoped as well, so the teacher id set here is visible to anything else scoped to
     * the same activity.
     */
    private val detailViewModel: PlannerTeacherViewModel by activityViewModels {
        PlannerTeacherViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).teacherRepository
        )
    }
    /**
     * Fragment-scoped: it lives and dies with this fragment, not the activity.
     */
    private val listViewModel: PlannerTeacherLookupViewModel by viewModels {
        TeacherLookupViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).teacherRepository
        )
    }

    /**
     * Set in onCreateView; the click and count callbacks dereference it with !!, so they rely on
     * the view existing.
     */
    private var binding: ScreenWithListBinding? = null
    /**
     * Both colours stay 0 until onCreateView resolves them; ScrollListener reads them live through
     * its fragment reference.
     */
    private var surfaceColor = 0
    private var toolbarColor = 0

    private lateinit var listAdapter: TeacherListAdapter

    private val teacherClickListener =
        NavigationListener<Teacher> { t -> onTeacherClicked(t) }
    private val listCountListener =
        CountChangeListener { onItemsCountChanged(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built in onCreate rather than onCreateView, so the same adapter is reused when the view
        // is recreated.
        listAdapter = TeacherListAdapter(requireContext())
        listAdapter.onItemClickListener = teacherClickListener
        listAdapter.onDataChangedListener = listCountListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ScreenWithListBinding.inflate(inflater, container, false)
        this.binding = binding
        val root = binding.root

        // Both checks can hold; the second call then overwrites the padding set by the first.
        if (isMainActivityLargeScreen())
            root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.main_activity_large_internal_padding))
        if (!isMainActivityLandscape())
            root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.main_activity_internal_padding))

        toolbarColor = SurfaceColors.SURFACE_2.getColor(root.context)
        // Two-pane layouts use SURFACE_0 at night and SURFACE_1 by day; single-pane layouts always
        // use SURFACE_0.
        surfaceColor = if (binding.fragmentContainer != null)
            if (root.context.isNightMode) SurfaceColors.SURFACE_0.getColor(requireContext())
            else SurfaceColors.SURFACE_1.getColor(requireContext())
        else
            SurfaceColors.SURFACE_0.getColor(root.context)
        root.setBackgroundColor(surfaceColor)
        binding.headerLayout?.setBackgroundColor(
            if (root.context.isNightMode) SurfaceColors.SURFACE_1.getColor(requireContext())
            else SurfaceColors.SURFACE_0.getColor(requireContext())
        )

        // Hidden at first and shown after the launch only when no current planner is returned;
        // after that, the item count decides.
        binding.includedContent.root.visibility = View.GONE
        lifecycleScope.launch {
            val currentPlanner = mainViewModel.loadCurrentPlanner()

            if (currentPlanner == null)
                binding.includedContent.root.visibility = View.VISIBLE
        }
        binding.includedContent.titleView.setText(R.string.teachers_placeholder_title)
        binding.includedContent.subtitleView.setText(R.string.teachers_placeholder_content)
        Glide.with(binding.includedContent.imageView)
            .load(R.drawable.ic_undraw_schools_re_pkly)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.includedContent.imageView)

        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        // Declares that adapter changes do not change the RecyclerView's own size.
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = listAdapter

        // Without the listener, the root keeps surfaceColor however far the list scrolls.
        if (!shouldShowLandscapeOrNotLargeScreen())
            binding.recyclerView.addOnScrollListener(ScrollListener(root, this))

        // Captured once so each insets pass adds to the original padding instead of piling up:
        // with top padding 16 and an inset of 24, every pass gives 40, never 64.
        val initialTopPadding = binding.root.paddingTop
        val initialBottomPadding = binding.recyclerView.paddingBottom
        val initialLeftPadding = binding.recyclerView.paddingLeft
        val initialRightPadding = binding.recyclerView.paddingRight

        ViewCompat.setOnApplyWindowInsetsListener(root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val insetsBackup = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
            root.setPaddingTop(initialTopPadding + insets.top)
            binding.recyclerView.apply {
                setPaddingLeft(initialLeftPadding + insetsBackup.left)
                setPaddingRight(initialRightPadding + insetsBackup.right)
                setPaddingBottom(initialBottomPadding + insets.bottom)
            }

            // Returned unconsumed so child views still receive the same insets.
            return@setOnApplyWindowInsetsListener windowInsets
        }

        // Registered after the binding is stored, because the teacher observer reads it.
        onObserve()

        return root
    }

    override fun onDestroyView() {
        binding?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    private fun onObserve() {
        // Each planner selection is forwarded to the list view model, which drives
        // teacherForSelectedPlanner below.
        mainViewModel.selectedPlanner.observe(viewLifecycleOwner) {
            listViewModel.selectPlanner(it)
        }

        detailViewModel.currentTeacher.observe(viewLifecycleOwner) {
            // Single-pane layouts never host the child fragment; there, clicks open
            // TeacherActivity instead.
            if (binding?.fragmentContainer == null) return@observe

            // Looked up first so a fragment is never added twice or removed when absent.
            val teacherFragment = childFragmentManager.findFragmentById(R.id.fragmentContainer)

            // Remove fragment details if no teacher has been selected
            if (it == null && teacherFragment != null) {
                childFragmentManager.beginTransaction().setTransition(4099)
                    .remove(teacherFragment)
                    .commit()
            }
            // Show teacher details if none are shown yet
            if (it != null && teacherFragment == null) {
                childFragmentManager.beginTransaction().setReorderingAllowed(true)
                    .setTransition(4099)
                    .add(R.id.fragmentContainer, TeacherFragment::class.java, bundleOf(), null)
                    .commit()
            }
        }

        listViewModel.teacherForSelectedPlanner.observe(viewLifecycleOwner) {
            listAdapter.submitTeachers(it)
        }
    }

    /**
     * Colours the status bar with the surfaceColor resolved in onCreateView, so it matches the
     * root background.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            StatusBarColorizer.colorize(it, true, surfaceColor)
        }
    }

    private fun onTeacherClicked(teacher: Teacher) {
        // Two-pane path: setting the id on the shared detail view model fires the currentTeacher
        // observer, which adds TeacherFragment if none is shown.
        if (binding!!.fragmentContainer != null) {
            detailViewModel.setTeacherId(teacher.id)
            return
        }
        val intent = Intent(activity, TeacherActivity::class.java)
        // The teacher id travels under the extra key entity_id.
        intent.putExtra("entity_id", teacher.id)
        startActivity(intent)
    }

    private fun onItemsCountChanged(count: Int) {
        // A count of 0 shows the placeholder; a count of 3 hides it. This overrides whatever the
        // planner check set earlier.
        binding?.includedContent?.root?.visibility =
            if (count > 0) View.GONE else View.VISIBLE
    }

    /**
     * Keeps a reference to the fragment rather than copies of its colours, so it uses their values
     * at scroll time.
     */
    private class ScrollListener(
        private val layout: ConstraintLayout,
        private val fragment: TeacherListFragment
    ) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // RecyclerView also calls onScrolled with zero deltas after layout; those calls must
            // not repaint the background.
            if (dy == 0) return

            // Offset 0 means the list sits at its top, so the root blends with surfaceColor; any
            // other offset, such as 120, switches it to toolbarColor.
            val scrollOffset = recyclerView.computeVerticalScrollOffset()
            layout.colorTransition(
                if (scrollOffset == 0) fragment.surfaceColor else fragment.toolbarColor
            )
        }
    }
}
