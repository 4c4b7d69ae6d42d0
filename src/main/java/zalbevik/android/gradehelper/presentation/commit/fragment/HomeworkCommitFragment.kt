/*
 * Runs a homework editor screen: it inflates DetailScreenBinding, wires taps to pickers and
 * sheets, and mirrors HomeworkViewModel LiveData and flows into the views. Arguments read in
 * onCreate decide the mode. An existing entry is loaded by "entity_id"; otherwise a new one is
 * seeded with a subject and due date. Results from the date and subject sheets come back through
 * activity-level fragment result listeners and are pushed into the view model. updateItemState
 * checks the title and due date before it adds or updates, then dismisses the parent dialog.
 * PlannerSubjectViewModel is shared at activity scope and receives the selected subject id as its
 * search query, which is cleared when the view is destroyed.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.EventEditorViewModel
import app.billing.HomeworkViewModel
import app.billing.PlannerViewModelFactory2
import app.databinding.DetailScreenBinding
import app.livedata.combine2
import app.data.DateTimes
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication
import app.dialog.DatePickerSheet
import kotlinx.coroutines.launch
import planner.MetadataBottomSheetDialogFragment
import app.dialog.options.SubjectPickerBottomSheetDialogFragment
import view.extensions.ImageTint
import view.extensions.StringUtils
import viewmodel.PlannerSubjectViewModel
import viewmodel.PlannerSubjectViewModelFactory
import java.time.LocalDate

class HomeworkCommitFragment :
    CommitFragment() {

    /**
     * Scoped to this fragment, so its title, subject, due date and reminder state last as long as
     * the fragment. The factory maps the application's store, grades and sync objects to the
     * planner, event and subject repositories, and runs only on first access, when the activity is
     * attached.
     */
    private val viewModel2: HomeworkViewModel by viewModels(
        factoryProducer = {
            val application = requireActivity().application
            val store = (activity?.application as MyApplication).plannerRepository
            val grades = (activity?.application as MyApplication).eventRepository
            val sync = (activity?.application as MyApplication).subjectRepository
            PlannerViewModelFactory2(
                application = application,
                plannerRepository = store,
                eventRepository = grades,
                subjectRepository = sync,
            )
        }
    )

    /**
     * Activity-scoped, so it is shared with other fragments of the same activity; this fragment
     * only writes the current subject id into it as the search query.
     */
    private val subjectViewModel: PlannerSubjectViewModel by activityViewModels(
        factoryProducer = {
            val application = requireActivity().application
            val store = (activity?.application as MyApplication).plannerRepository
            val sync = (activity?.application as MyApplication).subjectRepository
            PlannerSubjectViewModelFactory(
                application = application,
                plannerRepository = store,
                subjectRepository = sync
            )
        }
    )

    /**
     * Non-null only between onCreateView and onDestroyView; code that may run late, such as the
     * text watcher and scroll listener, reads this nullable field instead of calling
     * requireBinding.
     */
    private var binding: DetailScreenBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created before anything else here because the listeners, bindUi and collectUiState all
        // reach the views through requireBinding.
        binding = DetailScreenBinding.inflate(inflater, container, false)

        val root = requireBinding().root

        // Receiving Events
        activity?.supportFragmentManager?.setFragmentResultListener(
            "DatePickerBottomSheetDialog_result",
            viewLifecycleOwner
        ) { _, bundle ->
            val date = DateTimes.parseDate(bundle.getString("date"))
            // The result bundle carries the date as a string; when the converter gives null, the
            // current due date is left as it was.
            if (date != null)
                viewModel2.setDueDate(date)
        }
        // Receiving events from dialog
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_subject_selected",
            viewLifecycleOwner
        ) { _, bundle ->
            viewModel2.loadSubject(bundle.getString("subject_id"))
        }

        // Must run after the binding exists; it resets visibility of error icons and optional
        // buttons so that the observers below decide what shows.
        bindUi()

        // Observers use viewLifecycleOwner, so they stop with the view and are registered again on
        // each onCreateView; LiveData replays its latest value, which fills the views at once.
        collectUiState()

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key alone selects edit mode, so a present key holding null loads nothing and leaves
        // the selection unchanged.
        if (arguments?.containsKey("entity_id") == true) {
            val entityId = arguments?.getString("entity_id", null)
            if (entityId != null) {
                // Open specific
                val id = viewModel2.event?.id
                    .run { if (this == entityId) null else entityId }
                // The id is dropped when it matches the current subject's id: with entityId "a"
                // and a current id of "a", nothing is loaded; with any other current id, "a" is
                // loaded and selected.
                if (id != null) {
                    // Loading and selecting use the same id, so the file selection stays in step
                    // with the entry being edited.
                    viewModel2.loadHomework(id)
                    // Update Selection
                    metadataViewModel.setSelection(id)
                }
            }
        } else {
            // Open new
            metadataViewModel.setSelection(null)
            // Load subject
            arguments?.getString("subject_id")?.let {
                // Preselects a subject for a new entry; the selected-subject observer then updates
                // the view and the shared search query.
                viewModel2.loadSubject(it)
            }

            arguments?.getString("datetime")
                ?.takeIf { arguments?.containsKey("datetime") == true }
                ?.let {
                    // Try to parse datetime
                    try {
                        // LocalDate.parse accepts only the ISO-8601 year-month-day form; any
                        // failure is swallowed, the due date stays unset, and updateItemState
                        // later flags it as required.
                        val date = LocalDate.parse(it)
                        viewModel2.setDueDate(date)
                    } catch (e: Exception) {
                        // Ignore
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views; afterwards requireBinding throws, while the
        // nullable accesses become no-ops.
        binding = null
        // Resets the activity-scoped query so that other screens of the activity are no longer
        // filtered by this entry's subject.
        subjectViewModel.setSearchQuery(null)
    }

    /**
     * Both checks run before any return, so a blank title and a missing due date can show their
     * error icons together. Only the first message is toasted, and both use the same string. On
     * success, isCompleted also finishes the activity.
     */
    override suspend fun updateItemState(id: Int, isCompleted: Boolean) {
        val title = requireBinding().inputField.text.toString()
        val errors = ArrayList<Int>()
        if (title.isBlank()) {
            requireBinding().imageFour.visibility = View.VISIBLE
            errors.add(R.string.error_required_fields)
        }
        // A null LiveData value means no due date has been chosen yet, neither from the arguments
        // nor from the date sheet.
        if (viewModel2.dueDateData.value == null) {
            requireBinding().imageSix.visibility = View.VISIBLE
            errors.add(R.string.error_required_fields)
        }
        if (errors.isNotEmpty()) {
            Toast.makeText(requireContext(), errors[0], Toast.LENGTH_SHORT).show()
            return
        }

        // Mode 1 updates the homework, any other mode adds it
        val success = if (id == 1) {
            viewModel2.updateHomework(title, metadataViewModel.loadAttachments())
        } else {
            viewModel2.createHomework(title, metadataViewModel.loadAttachments())
        }
        // On failure the screen stays open with the user's input intact, and onCommitted is not
        // called.
        if (!success) {
            Toast.makeText(activity, R.string.error_saving, Toast.LENGTH_SHORT).show()
            return
        }

        // onCommitted runs before the dismiss; the parent is dismissed only when it is a
        // DialogFragment, and otherwise the screen stays.
        initApplicationState()
        (parentFragment as? DialogFragment)?.dismiss()
        if (isCompleted) {
            activity?.finish()
        }
    }

    /**
     * Gives the base class the same fragment-scoped instance that this fragment edits.
     */
    override val commitViewModel: EventEditorViewModel get() = viewModel2

    /**
     * Returns null once the view is destroyed, as does getRecyclerView below.
     */
    override fun getRootView(): View? = binding?.headerLayout

    override fun getRecyclerView(): RecyclerView? = binding?.listOne

    private fun requireBinding(): DetailScreenBinding {
        // Throws NullPointerException when called outside the view's lifetime, such as from a
        // callback after onDestroyView.
        return binding!!
    }

    private fun bindUi() {
        with(requireBinding()) {
            imageFour.visibility = View.GONE
            imageSix.visibility = View.GONE
            statusImage.visibility = View.GONE
            imageTwo.visibility = View.GONE
            labelFive.visibility = View.GONE
        }

        with(requireBinding().listOne) {
            setHasFixedSize(true)
            // Horizontal list that shows the image metadata attached to the entry.
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = imageMetadataAdapter
        }

        with(requireBinding().listTwo) {
            adapter = stepsAdapter
            itemAnimator = null
            // The steps list never scrolls by itself, so it scrolls with the surrounding
            // NestedScrollView; itemAnimator is null, so submitList changes appear without item
            // animations.
            layoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean = false
            }
        }

        // These local handlers map views to actions. headerImage opens the subject picker,
        // bodyLayout the date sheet, footerLayout goes back, actionButton opens the metadata sheet,
        // tvDescription the description editor, imageTwo calls refresh(null) and
        // imageOne calls toggleReminder.
        fun onSaveClick(view: View) {
            openSubjectPicker()
        }

        fun onDateClick(view: View) {
            showDatePicker()
        }

        fun onBackClick(view: View) {
            showEventTypeSheet()
        }

        fun onEventClick(view: View) {
            viewModel2.updateRemindAt(null)
        }

        fun onCancelClick(view: View) {
            viewModel2.toggleReminder()
        }

        fun onDescriptionClick(view: View) {
            openNoteSheet()
        }

        fun onCompleteClick(view: View) {
            openEventPicker()
        }

        fun onClearClick(view: View) {
            // Clears the subject in the view model and the shared query, then redraws the subject
            // row directly rather than waiting for the observer.
            viewModel2.loadSubject(null)
            subjectViewModel.setSearchQuery(null)
            updateSubjectView(null)
        }

        with(requireBinding().headerImage) {
            setOnClickListener { v -> onSaveClick(v) }
        }

        with(requireBinding().bodyLayout) {
            setOnClickListener { view -> onDateClick(view) }
        }

        with(requireBinding().footerLayout) {
            setOnClickListener { view -> onBackClick(view) }
        }

        with(requireBinding().actionButton) {
            setOnClickListener { view -> onCompleteClick(view) }
        }

        with(requireBinding().tvDescription) {
            setOnClickListener { view -> onDescriptionClick(view) }
        }

        with(requireBinding().imageTwo) {
            setOnClickListener { view -> onEventClick(view) }
        }

        with(requireBinding().imageOne) {
            setOnClickListener { view -> onCancelClick(view) }
        }

        with(requireBinding().statusImage) {
            setOnClickListener { view -> onClearClick(view) }
        }

        with(requireBinding().inputField) {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // Any edit hides the required-title icon and copies the text into the view
                    // model, which keeps the title observer's value in step.
                    binding?.imageFour?.visibility = View.GONE
                    p0?.let {
                        viewModel2.updateTitle(it.toString())
                    }
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                    // Ignore, nothing to do
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Ignore, nothing to do
                }
            })
        }

        // Hidden at first; the scroll listener below shows it once the content leaves the top.
        requireBinding().labelOne.visibility = View.GONE

        requireBinding().scrollView.apply {
            setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, _, _ ->
                    if (scrollY > 0 && binding?.labelOne?.visibility != View.VISIBLE) {
                        binding?.labelOne?.visibility = View.VISIBLE
                    } else if (scrollY == 0 && (binding?.labelOne?.visibility != View.GONE)) {
                        binding?.labelOne?.visibility = View.GONE
                    }
                }
            )
        }
    }

    companion object

    private fun openEventPicker() {
        val bottomSheet = MetadataBottomSheetDialogFragment()
        val event = viewModel2.event
        // event_id is null when no current subject is set, so the sheet then receives a null id.
        bottomSheet.arguments = bundleOf("event_id" to event?.id)
        bottomSheet.show(childFragmentManager, MetadataBottomSheetDialogFragment::class.simpleName)
    }

    private fun showDatePicker() {
        val dateSheet = DatePickerSheet()
        // Preselects the current due date, which may be null for a new entry.
        dateSheet.setDate(viewModel2.dueDateData.value)
        dateSheet.setText(getString(R.string.remind_me))
        dateSheet.show(childFragmentManager, "DatePickerBottomSheetDialog")
    }

    private fun openSubjectPicker() {
        // fetchSubjects suspends, so the sheet is built and shown only after the subjects arrive.
        lifecycleScope.launch {
            val subjects = viewModel2.fetchSubjects()
            val bottomSheet = SubjectPickerBottomSheetDialogFragment()
            bottomSheet.updateSubjects(subjects)
            bottomSheet.show(
                childFragmentManager,
                SubjectPickerBottomSheetDialogFragment::class.simpleName
            )
        }
    }

    /**
     * With a subject, the icon takes the subject's colour and a different image at 0.75 scale;
     * without one, it returns to the primary theme colour, the default image and full size. The
     * name label is empty and the clear button hidden when there is no subject.
     */
    private fun updateSubjectView(subject: Subject?) {
        with(requireBinding().imageFive) {
            if (subject != null) {
                ImageTint.tint(this, subject.color)
                setImageResource(R.drawable.ic_op)
                scaleX = 0.75f
                scaleY = 0.75f
            } else {
                ImageTint.tint(this, themeColorPrimary)
                setImageResource(R.drawable.ic_history_edu_24)
                scaleX = 1f
                scaleY = 1f
            }
        }

        requireBinding().labelFour.text = subject?.name ?: ""

        requireBinding().statusImage.visibility =
            if (subject != null) View.VISIBLE
            else View.GONE
    }

    private fun collectUiState() {
        // The field is filled only while it is blank, so the user's typing is not overwritten:
        // with "Essay" typed, an emitted "Math" is ignored.
        viewModel2.titleData.observe(viewLifecycleOwner) { title ->
            val primary = requireBinding().inputField.text.toString()
            if (primary.isBlank()) requireBinding().inputField.setText(title)
        }

        // Every subject change, including null, is forwarded as the shared search query before the
        // row is redrawn.
        viewModel2.selectedSubject.observe(viewLifecycleOwner) { subject ->
            subjectViewModel.setSearchQuery(subject?.id)

            // Subject section
            updateSubjectView(subject)
        }

        // A due date is present and in the current year for the first label; a date in another
        // year is shown with its year, e.g. one next January shows the year and one this March
        // does not.
        viewModel2.dueDateData.observe(viewLifecycleOwner) { date ->
            requireBinding().imageSix.visibility = View.GONE
            date ?: return@observe
            // Color
            ImageTint.tint(requireBinding().imageThree, themeColorTertiary)
            // Label
            val label = if (date.year != LocalDate.now().year) dateFormat.format(date)
            else dateNoYearFormat.format(date)
            requireBinding().labelTwo.text = StringUtils.capitalize(label)
        }

        viewModel2.descriptionData.observe(viewLifecycleOwner) { description ->
            requireBinding().tvDescription.setText(description ?: "")
        }

        // combine pairs the reminder state with the reminder list, so the block runs again when
        // either one changes.
        combine2(
            viewModel2.premiumStatus,
            viewModel2.remindAtList
        ) { state, reminders -> state to reminders }.observe(viewLifecycleOwner) { data ->
            val (state, times) = data
            when (state) {
                // Only the first reminder is shown. With no reminders, both labels are empty, the
                // icon takes the primary colour and the clear button is hidden.
                EventEditorViewModel.PremiumStatus.PREMIUM -> {
                    val time = times?.firstOrNull()?.time
                    val date = times?.firstOrNull()?.date
                    ImageTint.tint(
                        requireBinding().footerImage,
                        if (date != null)
                            themeColorTertiary
                        else
                            themeColorPrimary
                    )
                    requireBinding().labelThree.text = time?.let {
                        getString(
                            R.string.notify_at,
                            timeFormat.format(it)
                        )
                    } ?: ""
                    requireBinding().labelFive.apply {
                        if (date != null) {
                            visibility = View.VISIBLE
                            // Set label
                            val text =
                                if (date.year == LocalDate.now().year) dateNoYearFormat.format(
                                    date
                                ) else dateFormat.format(date)
                            this.text = StringUtils.capitalize(text)
                        } else {
                            visibility = View.GONE
                        }
                    }
                    requireBinding().imageTwo.visibility =
                        if (date != null) View.VISIBLE else View.GONE
                }

                else -> {
                    requireBinding().imageTwo.visibility = View.GONE

                    // For any state other than PREMIUM and DISABLED, the labels show the default
                    // time-of-day text and the default-day string with the tertiary tint.
                    when (state) {
                        EventEditorViewModel.PremiumStatus.DISABLED -> {
                            ImageTint.tint(requireBinding().footerImage, themeColorPrimary)
                            requireBinding().labelThree.text = ""

                            requireBinding().labelFive.apply {
                                text = ""
                                visibility = View.GONE
                            }
                        }

                        else -> {
                            ImageTint.tint(requireBinding().footerImage, themeColorTertiary)
                            requireBinding().labelThree.text = getString(
                                R.string.notify_at,
                                viewModel2.timesOfDayText
                            )

                            requireBinding().labelFive.apply {
                                setText(R.string.reminder_default_day)
                                visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }

        // A non-null completion date shows the filled check in the secondary colour; null shows
        // the outline in the primary colour.
        viewModel2.reminderTimeData.observe(viewLifecycleOwner) { date ->
            requireBinding().imageOne.apply {
                setImageResource(
                    if (date != null)
                        R.drawable.ic_check_circle
                    else
                        R.drawable.ic_check_circle_outline
                )
                ImageTint.tint(
                    this,
                    if (date != null)
                        themeColorSecondary
                    else
                        themeColorPrimary
                )
            }
        }

        // Forwards every change of the done state to the base class as the archived result.
        viewModel2.doneData.observe(viewLifecycleOwner) { isDone ->
            setArchivedResult(isDone)
        }

        // Handle UI state
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the fragment is at least STARTED and restarts after each
            // stop. The two child launches keep one endless flow from blocking the other.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel2.uiState.collect {
                        activity?.supportFragmentManager?.apply {
                            // Set button visibility
                            setFragmentResult(
                                if (it.isEditable && !it.hasUnsavedChanges)
                                    "hide_commit_button_key"
                                else
                                    "show_commit_button_key",
                                bundleOf()
                            )
                        }
                    }
                }

                launch {
                    viewModel2.stepsState.collect {
                        // Each emitted list replaces the steps shown in the non-scrolling vertical
                        // list.
                        stepsAdapter.submitSteps(it)
                    }
                }
            }
        }
    }

}
