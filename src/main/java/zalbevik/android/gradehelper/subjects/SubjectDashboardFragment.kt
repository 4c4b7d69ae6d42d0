/*
 * Shows a dashboard for one subject: the selected term's grades with averages and a target, the
 * subject's events, timetable days, teachers, note and room, plus a term spinner. All data comes
 * from a PlannerViewModel2 scoped to the activity, and observeViewModel, called at the end of
 * onCreateView, binds each LiveData to a card in the binding. Adapters are built once in onCreate
 * and attached in onCreateView, so they outlive each view, while the binding is dropped in
 * onDestroyView. User actions flow back through the listener fields: spinner picks set the term
 * id, edit and event taps open entities through EntityNavigator, and the target dialog saves a
 * target.
 */
package zalbevik.android.gradehelper.subjects

import agenda.ui.EventListAdapter
import agenda.ui.TermSpinnerAdapter
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.AppViewModelFactory
import app.billing.PlannerViewModel2
import app.data.Grade
import app.databinding.SubjectContentBinding
import app.dialog.GradeDetailFragment
import app.grades.ui.GradeAdapter
import com.google.android.material.elevation.SurfaceColors
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.customListAdapter
import zalbevik.android.gradehelper.GradeSortOptions
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.GradeCalculator
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import preferences.AppPreferences
import navigation.EntityNavigator
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight

class SubjectDashboardFragment : Fragment() {

    companion object

    /**
     * Set only by a real touch on the spinner and consumed by onItemSelected, so selections the
     * Spinner fires on its own, such as when its adapter or data is set, do not change the term.
     */
    private var spinnerTouched = false

    private var landscape = false
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; the
     * factory block runs only on first access and passes the application's components to
     * AppViewModelFactory.
     */
    private val viewModel by activityViewModels<PlannerViewModel2> {
        val application = requireActivity().application
        val billingApplication = (activity?.application as MyApplication)
        AppViewModelFactory(
            application,
            billingApplication.plannerRepository,
            billingApplication.termRepository,
            billingApplication.subjectRepository,
            billingApplication.gradeRepository,
            billingApplication.eventRepository,
            billingApplication.timetableRepository,
            billingApplication.lessonRepository,
            billingApplication.holidayRepository
        )
    }

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private var binding: SubjectContentBinding? = null

    /*
     * Adapters
     */

    private lateinit var spinnerAdapter: TermSpinnerAdapter
    private lateinit var gradesListAdapter: GradeAdapter
    private lateinit var eventListAdapter: EventListAdapter

    /*
     * Listeners
     */

    private val editClickListener = View.OnClickListener {
        // Runs in a coroutine because first() suspends until the LiveData has emitted, which
        // yields the current subject id once one is set.
        lifecycleScope.launch {
            val entityId = viewModel.selectedSubjectId.asFlow().first()
            val bundle = bundleOf(
                "entity_id" to entityId,
                "entity_type" to 2
            )
            EntityNavigator.open(this@SubjectDashboardFragment, bundle)
        }
    }

    /**
     * Shows the detail dialog in the child fragment manager, tagged with the class's simple name.
     */
    private val gradeClickListener: (Grade) -> Unit = {
        val fragment = GradeDetailFragment()
        fragment.saveGrade(it)
        fragment.show(childFragmentManager, GradeDetailFragment::class.simpleName)
    }

    /**
     * Any RealmEvent that is not Homework, Exam or Reminder leaves "entity_type" absent from the
     * bundle.
     */
    private val eventClickListener: (RealmEvent) -> Unit = {
        val bundle = Bundle()
        bundle.putString("entity_id", it.id)
        when (it) {
            is Homework -> bundle.putInt("entity_type", 4)
            is Exam -> bundle.putInt("entity_type", 5)
            is Reminder -> bundle.putInt("entity_type", 6)
        }
        EntityNavigator.open(this, bundle)
    }

    /**
     * Invoked by the event list's check action; the changed event is handed straight to saveEvent.
     */
    private val eventDeleteListener: (RealmEvent) -> Unit =
        {
            viewModel.saveEvent(it)
        }

    private val spinnerItemListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The flag is cleared before use, so only the first selection after a touch counts and
            // later automatic selections are ignored again.
            if (spinnerTouched) {
                spinnerTouched = false
                val termId = spinnerAdapter.getTermId(position)
                // A position the adapter maps to no term id leaves the selected term unchanged.
                if (termId != null) {
                    viewModel.setSelectedTermId(termId)
                }
            }
        }
    }

    /**
     * Builds a fresh adapter for the bottom sheet instead of reusing gradesListAdapter; a null
     * term grade list is shown as empty.
     */
    private val footerClickListener = View.OnClickListener {
        lifecycleScope.launch {
            val context = requireContext()
            val adapter = GradeAdapter(context, null, true)
            val grades = viewModel.termGrades.asFlow().first()
            adapter.submitList(grades ?: ArrayList())

            MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customListAdapter(adapter, LinearLayoutManager(activity))
                .title(res = R.string.term_grades)
                .positiveButton(res = R.string.close)
                .cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                .show()
        }
    }

    /**
     * Parsing and the helper lookup share one try block, so a missing helper, an unparsable
     * percentage or any thrown exception all end in the toast below and leave the dialog open.
     */
    private val targetDialogListener: (MaterialDialog) -> Unit = {
        val target = try {
            val context = requireContext()
            MyApplication.getHelper(context)?.let { helper ->
                val value = it.findViewById<EditText>(R.id.editTextInput).text.toString()
                helper.getPercentage(value).toDouble()
            }
        } catch (e: Exception) {
            null
        }

        if (target != null) {
            // The dialog is dismissed only after saveSubjectTarget returns, inside the same
            // coroutine.
            lifecycleScope.launch {
                viewModel.saveSubjectTarget(target)
                it.dismiss()
            }
        } else {
            val context = requireContext()
            Toast.makeText(context, R.string.error_wrong_target, Toast.LENGTH_SHORT).show()
        }
    }

    /*
     * UI
     */

    private fun getBackgroundColor(): Int {
        // Night mode uses SURFACE_0 for the page and getCardColor uses SURFACE_1, while day mode
        // swaps the two, so cards always differ from the page behind them.
        val context = context
        return when {
            context == null -> SurfaceColors.SURFACE_1.getColor(requireContext())
            NightModeUtils.isNightMode(context) -> SurfaceColors.SURFACE_0.getColor(requireContext())
            else -> SurfaceColors.SURFACE_1.getColor(requireContext())
        }
    }

    private fun getCardColor(): Int {
        val context = context
        return when {
            context == null -> SurfaceColors.SURFACE_0.getColor(requireContext())
            NightModeUtils.isNightMode(context) -> SurfaceColors.SURFACE_1.getColor(requireContext())
            else -> SurfaceColors.SURFACE_0.getColor(requireContext())
        }
    }

    /**
     * The same header tone is applied to the rounded layout, the top card and the status bar in
     * the subject observer.
     */
    private fun getHeaderColor() = SurfaceColors.SURFACE_4.getColor(requireContext())

    private fun getBinding(): SubjectContentBinding = binding!!

    private fun saveScrollPosition(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // Save the scroll position in a fragment result
        val bundle = bundleOf("y" to scrollY)
        // Only scrollY is sent; each scroll event replaces the previous result under
        // "scroll_y_key" on the activity's fragment manager, so a listener there gets the latest
        // offset.
        activity?.supportFragmentManager?.setFragmentResult("scroll_y_key", bundle)
    }

    private fun onSpinnerTouch(v: View, event: MotionEvent): Boolean {
        spinnerTouched = true
        // Returning false leaves the event unconsumed, so the spinner still opens its dropdown.
        return false
    }

    /*
     * Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        spinnerTouched = false
        landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        val context = requireContext()
        spinnerAdapter = TermSpinnerAdapter(context)
        // Created here rather than in onCreateView so the same adapters, with their click
        // listeners, are reattached to each new view.
        gradesListAdapter = GradeAdapter(requireContext(), 4, true)
        gradesListAdapter.clickListener = gradeClickListener
        eventListAdapter = EventListAdapter()
        eventListAdapter.detailsListener = eventClickListener
        eventListAdapter.checkListener = eventDeleteListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = SubjectContentBinding.inflate(inflater, container, false)
        val root = getBinding().root

        getBinding().scrollView.setOnScrollChangeListener { view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            saveScrollPosition(
                view,
                scrollX,
                scrollY,
                oldScrollX,
                oldScrollY
            )
        }

        // Gradient runs from color 0 at the top to the page background at the bottom, so content
        // scrolling under the footer fades out; the footer view exists only in layouts that define
        // it.
        getBinding().footer?.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                0,
                getBackgroundColor()
            )
        )

        // Clips each card's children to the card's outline so inner content follows its shape.
        getBinding().infoView.clipToOutline = true
        getBinding().objectiveView.clipToOutline = true
        getBinding().timetableView.clipToOutline = true
        getBinding().gradesView.clipToOutline = true
        getBinding().eventView.clipToOutline = true

        getBinding().infoView.setOnEditClickListener(editClickListener)
        getBinding().objectiveView.setOnPositiveCallback(targetDialogListener)

        getBinding().gradesView.setAdapter(gradesListAdapter)
        getBinding().gradesView.setOnButtonClickListener(footerClickListener)

        getBinding().eventView.setAdapter(eventListAdapter)

        getBinding().spinner.adapter = spinnerAdapter
        getBinding().spinner.onItemSelectedListener = spinnerItemListener
        getBinding().spinner.setOnTouchListener { view, motionEvent ->
            onSpinnerTouch(
                view,
                motionEvent
            )
        }

        // Set background colors
        getBinding().root.setBackgroundColor(getBackgroundColor())
        getBinding().infoView.setCardBackgroundColor(getCardColor())
        getBinding().averageView.setCardBackgroundColor(getCardColor())
        getBinding().objectiveView.setCardBackgroundColor(getCardColor())
        getBinding().timetableView.setCardBackgroundColor(getCardColor())
        getBinding().eventView.setCardBackgroundColor(getCardColor())
        getBinding().gradesView.setCardBackgroundColor(getCardColor())

        // The original paddings and margin are read once, before the listener, so every insets
        // pass adds to a fixed baseline instead of piling up: with 16 px padding and a 48 px left
        // inset, each pass sets 64, never 112.
        val scrollViewPaddingLeft = getBinding().scrollView.paddingLeft
        val scrollViewPaddingRight = getBinding().scrollView.paddingRight
        val scrollViewPaddingBottom = getBinding().scrollView.paddingBottom
        val scrollViewBottomMargin =
            (getBinding().cardView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0

        ViewCompat.setOnApplyWindowInsetsListener(root) { view, windowInsets ->
            if (parentFragment !is GradeSortOptions) {
                // Only the keyboard inset feeds the bottom padding and margin, while the left and
                // right sides use the system bar insets.
                val imeInset = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val leftInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).left
                val rightInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).right
                getBinding().roundedLayout?.setPaddingLeft(leftInset)
                getBinding().roundedLayout?.setPaddingRight(rightInset)
                getBinding().roundedLayout?.setPaddingBottom(imeInset)

                getBinding().scrollView.setPaddingLeft(scrollViewPaddingLeft + leftInset)
                getBinding().scrollView.setPaddingRight(scrollViewPaddingRight + rightInset)
                getBinding().scrollView.setPaddingBottom(scrollViewPaddingBottom + imeInset)
                (getBinding().cardView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                    scrollViewBottomMargin + imeInset
            }
            // Insets are returned unconsumed so child views still receive them.
            windowInsets
        }

        // Called last because observers deliver current values at once and write into views that
        // must already be set up.
        observeViewModel()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the view hierarchy; the adapters created in onCreate remain and are reattached
        // if the view is recreated.
        binding = null
    }

    /*
     * ViewModel
     */

    private fun observeViewModel() {
        viewModel.subject.observe(viewLifecycleOwner) { subject ->
            if (subject != null) {
                getBinding().averageView.setColor(subject.color)
                getBinding().objectiveView.setColor(subject.color)
                getBinding().timetableView.setColor(subject.color)
                getBinding().eventView.setColor(subject.color)
                getBinding().gradesView.setColor(subject.color)

                getBinding().infoView.setNote(subject.note ?: "")
                getBinding().infoView.setRoom(subject.room ?: "")

                getBinding().roundedLayout?.setBackgroundColor(getHeaderColor())
                getBinding().cardView?.setCardBackgroundColor(getHeaderColor())
                activity?.let {
                    StatusBarColorizer.colorize(
                        it,
                        true,
                        getHeaderColor(),
                    )
                }
            }
        }
        viewModel.subjectTarget.observe(viewLifecycleOwner) {
            // A missing target passes null to setTargetValue.
            val targetValue = it?.value?.toFloat()
            getBinding().objectiveView.setObjective(targetValue, true)
        }
        viewModel.subjectWithTerms.observe(viewLifecycleOwner) { subjects ->
            if (subjects != null) {
                spinnerAdapter.setTerms(subjects)
                // A default term is picked only when none is selected yet and terms exist, so a
                // choice made earlier or through the spinner survives later emissions.
                if (viewModel.selectedTermId.value == null && !subjects.isEmpty()) {
                    val term = if (AppPreferences.getPreferences(requireContext()).getBoolean(
                            "pref_auto_term",
                            true
                        )
                    ) {
                        // With "pref_auto_term" on (the default), the term containing today is
                        // preferred; if none contains it, or the preference is off, the first term
                        // in the list is chosen.
                        Term.findByDate(subjects, LocalDate.now())
                    } else {
                        null
                    }
                    viewModel.setSelectedTermId(term?.id ?: subjects.first().id)
                }
            }
        }
        viewModel.subjectItems.observe(viewLifecycleOwner) { teachers ->
            val teacherBuilder = StringBuilder()
            (teachers ?: emptyList()).forEach { teacher ->
                if (teacherBuilder.isNotEmpty()) {
                    teacherBuilder.append(", ")
                }
                teacherBuilder.append(teacher.fullName)
            }
            getBinding().infoView.setTeacher(teacherBuilder.toString())
        }
        viewModel.termGrades.observe(viewLifecycleOwner) { grades ->
            val termAverage =
                GradeCalculator.Helpers.calculateAverage(2, grades!!)
            // compareValues with the arguments swapped sorts newest date first, and grades with a
            // null date go to the end.
            gradesListAdapter.submitList(grades.sortedWith { o1, o2 -> compareValues(o2.date, o1.date) })

            // Mode 2 gives the overall term average, shared by the average card and the
            // objective's value; modes 0 and 1 feed the written and oral averages.
            getBinding().averageView.setAverage(termAverage.toDouble(), true)
            getBinding().averageView.setWrittenAverage(
                GradeCalculator.Helpers.calculateAverage(
                    0,
                    grades
                )
            )
            getBinding().averageView.setOralAverage(
                GradeCalculator.Helpers.calculateAverage(
                    1,
                    grades
                )
            )

            getBinding().objectiveView.setAverage(termAverage.toFloat(), true)
            getBinding().objectiveView.setContents(grades)
        }
        // Each emission is destructured into the event list and its subject; a null event list is
        // shown as empty.
        viewModel.subjectEvents.observe(viewLifecycleOwner) { (events, subject) ->
            eventListAdapter.setEvents(events ?: ArrayList(), subject)
        }
        viewModel.subjectDays.observe(viewLifecycleOwner) { days ->
            getBinding().timetableView.setDaysOfWeek(days!!)
        }
    }
}
