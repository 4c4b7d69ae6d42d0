/*
 * Shows the planner's subjects with their grades and lessons in a list, filtered by a term picked
 * from a spinner, and opens a chosen subject either in a side detail pane or in a separate
 * activity. The activity-scoped planner model passes its planner to the fragment-scoped term
 * model. That model publishes the terms, the selected term id and the subjects with grades that
 * fill the spinner and the list. The activity-scoped subject model holds the subject shown in the
 * detail pane. onCreate builds the adapters, onCreateView binds views, insets and scrolling and
 * then calls observeData, and the binding is valid only until onDestroyView.
 */
package zalbevik.android.gradehelper

import app.grades.ui.GradesAdapter
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.FragmentSubjectsBinding
import alert.ConfirmDialogs
import view.extensions.colorTransition
import view.extensions.StatusBarColorizer
import view.extensions.isNightMode
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import kotlinx.coroutines.launch
import editor.openEntityEditor
import preferences.AppPreferences
import agenda.ui.TermSpinnerAdapter
import app.livedata.ThemeUtils
import app.livedata.combine2
import app.billing.AppViewModelFactory
import app.billing.OverviewViewModel
import app.billing.OverviewViewModelFactory2
import app.billing.PlannerViewModel2
import app.billing.ScheduleViewModelFactory2
import app.billing.SubjectsWithGradesAndLessons
import app.billing.TimetableViewModel
import java.io.Serializable
import java.time.LocalDate

class SubjectsFragment : MainActivityFragment() {

    companion object

    private var _binding: FragmentSubjectsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so other fragments in the same activity get this same instance.
     */
    private val plannerViewModel: TimetableViewModel by activityViewModels {
        val app = requireActivity().application as MyApplication
        ScheduleViewModelFactory2(
                requireActivity().application, app.plannerRepository,
                app.eventRepository, app.timetableRepository, app.collaborativeRepository,
                app.lessonRepository, app.holidayRepository
        )
    }

    private val subjectViewModel: PlannerViewModel2 by activityViewModels {
        val app = requireActivity().application as MyApplication
        AppViewModelFactory(
                requireActivity().application, app.plannerRepository,
                app.termRepository, app.subjectRepository, app.gradeRepository,
                app.eventRepository, app.timetableRepository, app.lessonRepository,
                app.holidayRepository
        )
    }

    /**
     * Scoped to this fragment, so the term selection and subject list belong to this fragment
     * instance alone.
     */
    private val termViewModel: OverviewViewModel by viewModels {
        val app = requireActivity().application as MyApplication
        OverviewViewModelFactory2(
                requireActivity().application, app.subjectRepository,
                app.gradeRepository, app.termRepository, app.timetableRepository,
                app.lessonRepository, app.holidayRepository
        )
    }

    /**
     * Stays null until observeData auto-picks a term or the user chooses one in the spinner.
     */
    val selectedTermId: Long? get() = termViewModel.selectedTermId.value

    /**
     * Set by the spinner's touch listener and cleared after one selection, so the programmatic
     * setSelection in the selectedTermId observer does not call setSelectedTermId again.
     */
    private var userTouched: Boolean = false
    /**
     * When true, the navigation-rail padding and the detail pane are ignored, subjects always open
     * in SubjectActivity and no card is highlighted.
     */
    private var forceCompactUi: Boolean = false

    private lateinit var listAdapter: GradesAdapter
    private lateinit var spinnerAdapter: TermSpinnerAdapter

    // Only selections made by the user change the selected term
    private val spinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (userTouched) {
                userTouched = false
                // If the adapter gives no id for the position, the current selection is left
                // unchanged.
                spinnerAdapter.getTermId(position)?.let {
                    termViewModel.setSelectedTermId(it)
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    private val surface4Color
        get() = SurfaceColors.SURFACE_4.getColor(requireContext())

    /**
     * Night mode uses SURFACE_0 for the page and SURFACE_1 for cards, and day mode swaps them, so
     * cards always differ from the background.
     */
    private val backgroundColor
        get() = if (context?.isNightMode == true)
            SurfaceColors.SURFACE_0.getColor(requireContext())
        else
            SurfaceColors.SURFACE_1.getColor(requireContext())

    private val altBackgroundColor
        get() = if (context?.isNightMode == true)
            SurfaceColors.SURFACE_1.getColor(requireContext())
        else
            SurfaceColors.SURFACE_0.getColor(requireContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Defaults to false when the fragment has no arguments.
        forceCompactUi = arguments?.getBoolean("arg_force_compact_ui") ?: false

        // Built in onCreate rather than onCreateView, so the adapter and its callbacks outlive a
        // recreated view.
        listAdapter = GradesAdapter(requireContext()).apply {
            onItemClick = { openSubject(it) }
            onChartClick = { (activity as? MainActivity)?.navigateTo(it) }
            onEditClick = {
                openEntityEditor(this@SubjectsFragment, bundleOf(
                        "entity_id" to it,
                        "entity_type" to 2
                ))
            }
            // Deletion runs only after the user confirms the dialog, and a false result from
            // deleteSubject shows a toast instead of changing anything.
            onDeleteClick = { subjectId ->
                ConfirmDialogs.create(
                        requireContext(), iconRes = R.drawable.ic_delete_24dp,
                        titleRes = R.string.dialog_title_delete_single_entity,
                        messageRes =  R.string.dialog_message_delete_single_entity,
                        positiveTextRes = R.string.action_delete_short,
                        onPositive = {
                            lifecycleScope.launch {
                                // Runs in the fragment's lifecycleScope, so it is cancelled if the
                                // fragment is destroyed before it finishes.
                                val result = termViewModel.deleteSubject(subjectId)
                                if (!result) Toast.makeText(
                                        requireContext(),
                                        R.string.toast_message_err_no_changes_allowed,
                                        Toast.LENGTH_SHORT
                                ).show()

                            }
                        },
                        negativeTextRes = R.string.action_cancel,
                        destructive = true
                ).show()
            }
        }
        spinnerAdapter = TermSpinnerAdapter(requireContext(), true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSubjectsBinding.inflate(inflater, container, false)

        val root = binding.root
        if (isMainActivityLandscape() && !forceCompactUi) {
            root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.overview_top_p))
        }

        // Both checks set the same start padding, so when both apply the horizontal_padding value
        // wins.
        if (!isMainActivityLargeScreen() && !forceCompactUi) {
            root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.horizontal_padding))
        }

        // Hidden at first and shown only if loadCurrentPlanner returns null. After that,
        // onCountChanged toggles it from the list size.
        binding.emptyState.root.isVisible = false
        viewLifecycleOwner.lifecycleScope.launch {
            if (plannerViewModel.loadCurrentPlanner() == null) {
                binding.emptyState.root.visibility = View.VISIBLE
            }
        }
        binding.emptyState.title.setText(R.string.subjects_ob_title)
        binding.emptyState.description.setText(R.string.subjects_ob_desc)
        root.setBackgroundColor(backgroundColor)

        binding.recyclerView.setBackgroundColor(backgroundColor)
        binding.roundedLayout?.setBackgroundColor(surface4Color)
        binding.cardView?.setCardBackgroundColor(surface4Color)
        listAdapter.defaultCardColor = altBackgroundColor
        listAdapter.highlightCardColor = ThemeUtils.resolveThemeAttribute(root.context, R.attr.colorSurfaceVariant)

        // Fades from transparent at the top to the page colour at the bottom, and only in layouts
        // that contain gradientView.
        binding.gradientView?.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.TRANSPARENT, backgroundColor)
        )

        Glide.with(root.context)
                .load(R.drawable.ic_outline_school_96_themed_selectable_on_surface_0)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.emptyState.image)

        // A count of zero or less shows the empty state, and any positive count hides it.
        listAdapter.onCountChanged = {
            binding.emptyState.root.isVisible = it <= 0
        }

        binding.recyclerView.apply {
            adapter = listAdapter
            layoutManager = LinearLayoutManager(requireContext())
            // Scroll events with dy of 0 are ignored. Otherwise the offset decides the colour:
            // scrolling down 10 px gives offset 10 and surface4Color, and returning to offset 0
            // restores backgroundColor.
            if (!shouldShowLandscapeOrNotLargeScreen()) {
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (dy == 0) return
                        root.colorTransition(
                                if (recyclerView.computeVerticalScrollOffset() == 0)
                                    backgroundColor else surface4Color
                        )
                    }
                })
            }
        }

        binding.spinner.apply {
            adapter = spinnerAdapter
            onItemSelectedListener = spinnerListener
            // Returns false so the spinner still handles the touch and opens its dropdown.
            setOnTouchListener { _, _ ->
                userTouched = true
                false
            }
        }

        // The base paddings are captured once, before the listener is set, so each insets pass
        // adds to the original values. For example, 16 px of padding plus a 24 px status bar
        // always gives 40 px, never 64 px on a second pass.
        val spacingTop = binding.root.paddingTop
        val spacingBottom = binding.recyclerView.paddingBottom
        val spacingStart = binding.headerLayout?.paddingLeft ?: 0
        val spacingEnd = binding.headerLayout?.paddingRight ?: 0
        val fabMargin = (binding.cardView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Side padding comes from display cutouts only, while top and bottom come from the
            // system bars.
            val left = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).left
            val right = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).right
            // A hosting fragment handles the insets itself
            if (parentFragment !is GradeSortOptions) {
                view.setPaddingTop(spacingTop + top)
                binding.recyclerView.apply {
                    setPaddingLeft(left)
                    setPaddingRight(right)
                    setPaddingBottom(spacingBottom + bottom)
                }
                binding.roundedLayout?.setPaddingBottom(bottom)
                binding.headerLayout?.apply {
                    setPaddingLeft(spacingStart + left)
                    setPaddingRight(spacingEnd + right)
                }
            }
            (binding.cardView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = fabMargin + bottom
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        observeData()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so they are not held after the view is destroyed.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // The system bar colours are set again on every resume.
            StatusBarColorizer.colorize(it, true, surface4Color)
        }
    }

    private fun openSubject(subjectId: String) {
        // A detailContainer exists only in layouts with a detail pane. There, the id goes to the
        // shared subject model, whose subject observer shows the container. Otherwise
        // SubjectActivity starts with the subject id and the current term id, which may be null.
        if (binding.detailContainer != null && !forceCompactUi) {
            subjectViewModel.setSelectedSubjectId(subjectId)
        } else {
            Intent(activity, SubjectActivity::class.java).also {
                it.putExtra("key_subject", subjectId)
                it.putExtra("key_term", termViewModel.selectedTermId.value as Serializable?)
                startActivity(it)
            }
        }
    }

    private fun observeData() {
        // Start of the chain: each planner change is handed to the term model, which produces the
        // terms and subjects observed below.
        plannerViewModel.selectedPlanner.observe(viewLifecycleOwner) {
            termViewModel.setSelectedPlanner(it)
        }
        subjectViewModel.subject.observe(viewLifecycleOwner) {
            binding.detailContainer?.isVisible = it != null
        }
        termViewModel.timetables.observe(viewLifecycleOwner) {
            // Sorting by termId makes spinner positions follow id order, whatever order the terms
            // arrive in.
            spinnerAdapter.setTerms(it.sortedBy { term -> term.id })
            // A term is auto-picked only when none is selected and terms exist. If pref_auto_term
            // is true (the default), findByDate looks for today's term; otherwise, or with no
            // match, null is set, which the selectedTermId observer ignores.
            if (termViewModel.selectedTermId.value == null && it.isNotEmpty()) {
                val autoTerm = AppPreferences.getPreferences(requireContext())
                        .getBoolean("pref_auto_term", true)
                val term = if (autoTerm) Term.findByDate(it, LocalDate.now()) else null
                termViewModel.setSelectedTermId(term?.id)
            }
        }
        termViewModel.selectedTermId.observe(viewLifecycleOwner) {
            if (it != null) {
                // A programmatic selection, which the listener skips because userTouched is false.
                val position = spinnerAdapter.findPosition(it)
                binding.spinner.setSelection(position)
            }
        }
        // The compact mode passes a null selected id, so no card is highlighted. Otherwise
        // combine2 pairs the subjects with the selected subject id and rebinds when either one
        // changes.
        if (forceCompactUi) {
            termViewModel.overview.observe(viewLifecycleOwner) { bindSubject(it, null) }
        } else {
            termViewModel.overview.combine2(subjectViewModel.selectedSubjectId) { subjects, subjectId -> subjects to subjectId }
                    .observe(viewLifecycleOwner) { bindSubject(it.first, it.second) }
        }
    }

    /**
     * Null data is skipped, so the list keeps showing its previous contents.
     */
    private fun bindSubject(it: SubjectsWithGradesAndLessons?, selectedSubjectId: String?) {
        if (it != null) {
            listAdapter.setData(
                    grades = it.grades,
                    lessonsBySubjectId = it.lessonsBySubjectId,
                    subjects = it.subjects,
                    selectedSubjectId = selectedSubjectId
            )
        }
    }

}
