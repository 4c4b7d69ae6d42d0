/*
 * Shows a term-filtered, sortable list of grades with an empty state, a term spinner and a sort
 * menu. The activity-scoped timetable model's selected planner is passed to the fragment-scoped
 * grades model. That model then publishes the terms that fill the spinner, the selected term id
 * that positions the spinner, and the sorted grades that are submitted to the list adapter. User
 * actions go the other way: a spinner touch, a sort choice or a tap either writes back into the
 * grades model or opens another screen. The adapters live for the whole fragment, while the view
 * binding exists only between onCreateView and onDestroyView.
 */
package zalbevik.android.gradehelper

import agenda.ui.GradeAdapter
import agenda.ui.TermSpinnerAdapter
import app.billing.GradesViewModel
import app.billing.GradesViewModelFactory
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel
import app.databinding.SubjectDetailBinding
import app.dialog.GradeDetailFragment
import app.dialog.SortDialog
import app.livedata.ThemeUtils
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.gradehelper.GradingSystemChooserActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import extensions.getDialogBehavior
import preferences.AppPreferences
import com.google.android.material.elevation.SurfaceColors.SURFACE_0
import com.google.android.material.elevation.SurfaceColors.SURFACE_1
import com.google.android.material.elevation.SurfaceColors.SURFACE_2
import com.google.android.material.elevation.SurfaceColors.SURFACE_5
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import android.content.Intent
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * Shows the list of grades with term selection and sorting options.
 */
class GradeSortOptions : MainActivityFragment() {

    /**
     * Created in onCreate, before any view exists; it maps spinner positions to term ids and back
     * for both the selection listener and the observers.
     */
    private lateinit var spinnerAdapter: TermSpinnerAdapter
    private lateinit var listAdapter: GradeAdapter
    /**
     * Both colors stay 0 until onCreateView resolves them; the scroll listener switches between
     * them and onResume reuses cardColor.
     */
    private var backgroundColor = 0
    private var cardColor = 0
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private var binding: SubjectDetailBinding? = null

    /**
     * Scoped to the host activity, so its selected planner is shared with every fragment that asks
     * for it from the same activity.
     */
    private val subjectViewModel: TimetableViewModel by activityViewModels(factoryProducer = {
        ScheduleViewModelFactory2(requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    })

    /**
     * Scoped to this fragment, so its terms, selected term and sort order belong to this fragment
     * instance only.
     */
    private val sharedViewModel: GradesViewModel by viewModels(ownerProducer = { this }, factoryProducer = {
        GradesViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).gradeRepository,
            (activity?.application as MyApplication).termRepository
        )
    })

    // Guard so programmatic spinner selections (set by the observer) don't
    // re-trigger setTermId and create an observer→listener feedback loop.
    private var spinnerTouched = false

    /**
     * Acts only on selections flagged by the touch listener, and clears the flag at once so that
     * the observer's later setSelection call is ignored.
     */
    private val termSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (spinnerTouched) {
                spinnerTouched = false
                // If the adapter has no term id for this position, the selection is dropped and
                // the model is left unchanged.
                val termId = spinnerAdapter.getTermId(position) ?: return
                sharedViewModel.setTermId(termId.toLong())
            }
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Opens a grade in the [GradeDetailFragment].
     */
    private val onSubjectEdit: (String) -> Unit = { gradeId ->
        sharedViewModel.sortedGrades.value?.grades
            ?.firstOrNull { it.id == gradeId }
            ?.let { g ->
                GradeDetailFragment().also { frag ->
                    frag.saveGrade(g)
                    // The grade is looked up by id in the current sortedGrades snapshot; if no
                    // list is loaded yet or the id is not in it, no dialog opens.
                    frag.show(childFragmentManager, GradeDetailFragment::class.simpleName)
                }
            }
    }

    private val onSubjectOpen: (String) -> Unit = { subjectId -> openSubject(subjectId) }

    /**
     * Opens [SubjectActivity] for the given subject id.
     */
    private fun openSubject(subject: String) {
        // The subject id is always sent; the term extra is added only when selectedTermId is
        // non-null, so otherwise the receiver gets no "key_term" at all.
        val intent = Intent(activity, SubjectActivity::class.java)
        intent.putExtra("key_subject", subject)
        selectedTermId?.let { intent.putExtra("key_term", it) }
        startActivity(intent)
    }

    /**
     * Null or negative ids both read as no term. For example, -1 gives null and 3 gives 3L.
     */
    val selectedTermId: Long?
        get() {
            val termId = sharedViewModel.selectedTermId.value
            return if (termId != null && termId >= 0L) termId.toLong() else null
        }

    private fun getBinding() = binding!!

    /**
     * Must run after the binding and both adapters exist, because the observers use them. Each
     * observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
     */
    private fun observeViewModels() {
        subjectViewModel.selectedPlanner.observe(viewLifecycleOwner) { p ->
            sharedViewModel.setPlanner(p)
        }
        // Terms reach the spinner sorted by ascending termId. Auto-selection runs only while no
        // term is selected and the list is non-empty.
        sharedViewModel.terms.observe(viewLifecycleOwner) { terms ->
            spinnerAdapter.setTerms(terms.sortedWith { a, b -> compareValues(a.id, b.id) })
            // Auto-select the appropriate term on first load.
            if (sharedViewModel.selectedTermId.value == null && terms.isNotEmpty()) {
                // The preference defaults to true; when it is false, null is passed to setTermId.
                val autoTerm = AppPreferences.getPreferences(requireContext()).getBoolean("pref_auto_term", true)
                sharedViewModel.setTermId(if (autoTerm) Term.findByDate(terms, LocalDate.now())?.id else null)
            }
        }
        // A null id leaves the spinner as it is. The programmatic setSelection fires
        // onItemSelected, but spinnerTouched is false then, so setTermId is not called again.
        sharedViewModel.selectedTermId.observe(viewLifecycleOwner) { termId ->
            if (termId != null) {
                getBinding().spinner.setSelection(spinnerAdapter.findPosition(termId.toLong()))
            }
        }
        // When the model gives no sorting, SUBJECT is used.
        sharedViewModel.sortedGrades.observe(viewLifecycleOwner) { sortedGrades ->
            if (sortedGrades != null) {
                listAdapter.submitGrades(sortedGrades.grades, sortedGrades.sorting ?: SortOrder.SUBJECT)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Built here rather than in onCreateView, so the adapters and their contents outlive view
        // recreation.
        spinnerAdapter = TermSpinnerAdapter(requireContext(), true)
        listAdapter = GradeAdapter(requireContext())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_grades, menu)

        // Tint the sort icon with the resolved theme color.
        val context = requireContext()
        val colorAccent = ThemeUtils.resolveThemeAttribute(context, R.attr.colorAccent)
        // LightingColorFilter multiplies each pixel's color by the first argument and adds the
        // second. Multiplying by black zeroes the RGB channels, so every pixel becomes colorAccent
        // while its alpha stays as it was.
        val filter = LightingColorFilter(Color.BLACK, colorAccent)
        menu.findItem(R.id.action_sort).icon?.colorFilter = filter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SubjectDetailBinding.inflate(inflater, container, false)
        val scaffold = getBinding().root
        val mainContainer = getBinding().fragmentContainer

        // fragmentContainer exists only in some layouts. When it is present, SubjectsFragment is
        // embedded there with arg_force_compact_ui set to true.
        if (mainContainer != null) {
            childFragmentManager.commit {
                replace(R.id.fragment_container, SubjectsFragment::class.java, bundleOf(
                    "arg_force_compact_ui" to true
                ), null)
            }
        }

        if (isMainActivityLandscape()) {
            // Apply start padding if H1 layout is enabled
            scaffold.setPaddingStart(resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin_h1))
        }

        // If both conditions hold, this start padding replaces the H1 padding set just above.
        if (!isMainActivityLargeScreen()) {
            scaffold.setPaddingStart(resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin))
        }

        // Resolve surface colors for the current night mode.
        backgroundColor = if (mainContainer != null) {
            // With a container, night mode uses SURFACE_0 and day mode SURFACE_1; without a
            // container, SURFACE_0 is always used.
            if (NightModeUtils.isNightMode(scaffold.context)) SURFACE_0.getColor(requireContext())
            else SURFACE_1.getColor(requireContext())
        } else SURFACE_0.getColor(requireContext())

        // Only layouts with a header get SURFACE_5 at night; every other case uses SURFACE_2.
        cardColor = if (getBinding().header != null) {
            if (NightModeUtils.isNightMode(scaffold.context)) SURFACE_5.getColor(requireContext())
            else SURFACE_2.getColor(requireContext())
        } else SURFACE_2.getColor(requireContext())

        // The header color is the reverse of the container-present background: SURFACE_1 at night
        // and SURFACE_0 by day.
        val mainWindowColor = if (NightModeUtils.isNightMode(scaffold.context)) SURFACE_1.getColor(requireContext())
        else SURFACE_0.getColor(requireContext())

        scaffold.setBackgroundColor(backgroundColor)

        getBinding().topPanel?.setBackgroundColor(cardColor)
        getBinding().card?.setCardBackgroundColor(cardColor)
        getBinding().header?.setBackgroundColor(mainWindowColor)
        // The divider fades from color 0, which is fully transparent, at the top to the header
        // color at the bottom.
        getBinding().divider?.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(0, mainWindowColor)
        )

        // The empty state starts hidden and is shown only if loadCurrentPlanner returns null.
        getBinding().includedLayout.root.visibility = View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            if (subjectViewModel.loadCurrentPlanner() == null) {
                // The count listener below can later change this visibility again once the list is
                // submitted.
                getBinding().includedLayout.root.visibility = View.VISIBLE
            }
        }
        getBinding().includedLayout.titleView.setText(R.string.empty_state_subjects_title)
        getBinding().includedLayout.subtitleView.setText(R.string.empty_state_subjects_subtitle)
        Glide.with(scaffold.context)
            .load(R.drawable.ic_swipe_vert_24)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(getBinding().includedLayout.imageView)

        // Initialization.
        getBinding().recyclerView.layoutManager = LinearLayoutManager(activity)
        getBinding().recyclerView.setHasFixedSize(false)
        getBinding().recyclerView.adapter = listAdapter
        // The scroll-linked background color is wired only when shouldShowH1OrNotG1 returns false.
        if (!shouldShowLandscapeOrNotLargeScreen()) {
            getBinding().recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Not scrolling vertically: ignore
                    if (dy == 0) return
                    // When scrolled down, use card color
                    val offset = recyclerView.computeVerticalScrollOffset()
                    // A vertical offset of exactly 0 means the list is at the top and gets
                    // backgroundColor; any other offset, such as 1, gets cardColor.
                    val windowColor = if (offset == 0) backgroundColor else cardColor
                    scaffold.colorTransition(windowColor)
                }
            })
        }

        listAdapter.setOnGradeClickListener { it?.let(onSubjectEdit) }
        listAdapter.setOnSubjectClickListener { it?.let(onSubjectOpen) }
        // A count of 0 shows the empty state and any positive count hides it.
        listAdapter.setOnCountChangedListener { count ->
            getBinding().includedLayout.root.visibility = if (count > 0) View.GONE else View.VISIBLE
        }

        // The adapter is set before the listener so that position lookups always go to
        // spinnerAdapter.
        getBinding().spinner.adapter = spinnerAdapter
        getBinding().spinner.onItemSelectedListener = termSelectedListener
        // Mark the spinner as touched so the listener knows the selection event
        // came from the user and not from the observer update.
        @Suppress("ClickableViewAccessibility")
        getBinding().spinner.setOnTouchListener { _, _ ->
            spinnerTouched = true
            // Returning false lets the spinner still open its dropdown after the flag is set.
            false // don't consume the event
        }

        // Imposta padding iniziale
        val initialPaddingTop = scaffold.paddingTop
        // These paddings are captured once, outside the callback, so each callback adds insets to
        // the original values. For example, a bottom padding of 16 with an inset of 48 always
        // gives 64, not 112 on a second callback.
        val initialPaddingBottom = getBinding().recyclerView.paddingBottom
        val initialPaddingLeft = getBinding().recyclerView.paddingLeft
        val initialPaddingRight = getBinding().recyclerView.paddingRight
        val initialContainerPaddingLeft = getBinding().container?.paddingLeft ?: 0
        val initialContainerPaddingRight = getBinding().container?.paddingRight ?: 0
        val initialCardMarginBottom = (getBinding().card?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        // Gestisci gli inset della view radice
        ViewCompat.setOnApplyWindowInsetsListener(scaffold) { v, insets ->
            if (parentFragment is GradeSortOptions) return@setOnApplyWindowInsetsListener insets

            // The callback returns early, changing nothing, when the parent fragment is also a
            // GradeSortOptions. Otherwise it reads four edge values from insets: the top one goes
            // to the scaffold, the bottom one to the panel, list and card margin, and the left and
            // right ones to the list and container.
            val statusTop = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val navBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val navLeft = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).left
            val navRight = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).right

            v.setPaddingTop(initialPaddingTop + statusTop)
            getBinding().topPanel?.setPaddingBottom(navBottom)
            getBinding().recyclerView.setPaddingBottom(initialPaddingBottom+navBottom)
            getBinding().recyclerView.setPaddingLeft(initialPaddingLeft + navLeft)
            getBinding().recyclerView.setPaddingRight(initialPaddingRight + navRight)
            getBinding().container?.setPaddingLeft(initialContainerPaddingLeft + navLeft)
            getBinding().container?.setPaddingRight(initialContainerPaddingRight + navRight)
            (getBinding().card?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = initialCardMarginBottom + navBottom

            // The insets are returned unchanged, so child views still receive them.
            insets
        }

        // Observe LiveData so sorted grades auto-update on data change and sort change.
        observeViewModels()

        return scaffold
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; any getBinding call after this throws until the next
        // onCreateView.
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the item as handled, so super is not called.
            R.id.action_grading_system -> {
                // Update grading system
                startActivity(Intent(activity, GradingSystemChooserActivity::class.java))
                true
            }
            R.id.action_sort -> {
                val context = requireContext()
                // Dialog behavior for the current activity, or a wrap-content fallback
                val behavior = this.activity?.let { getDialogBehavior(it) }
                    ?: BottomSheet(LayoutMode.WRAP_CONTENT)
                // Create the sort dialog and pass the selection to the shared ViewModel.
                SortDialog.create(context, behavior) { newSort ->
                    sharedViewModel.setSorting(newSort)
                }.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar is recolored with cardColor on every resume, not only on the first one.
        activity?.let { StatusBarColorizer.colorize(it, true, cardColor) }
    }

    /**
     * SUBJECT also serves as the fallback when the model reports no sorting.
     */
    enum class SortOrder { SUBJECT, RECENT, OLDER, HIGHER, LOWER }
}
