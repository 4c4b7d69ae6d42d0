/*
 * Edits one exam in a form, sending the user's changes to ExamViewModel and drawing the view
 * model's LiveData and flows back into the DetailScreenBinding views. onCreate uses the fragment
 * arguments to choose between loading a stored exam and presetting a new one. onCreateView
 * registers the picker result listeners, then wires clicks and observers. The binding exists only
 * between onCreateView and onDestroyView, so callbacks read it through the nullable field. Saving
 * runs through updateItemState, which checks the required fields, collects attachments from
 * metadataViewModel and then writes through the view model.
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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.EventEditorViewModel
import app.billing.ExamViewModel
import app.data.DateTimes
import app.databinding.DetailScreenBinding
import app.dialog.DatePickerSheet
import app.dialog.options.SubjectPickerBottomSheetDialogFragment
import app.livedata.combine2
import app.reminder.ui.CategoryPickerBottomSheetDialogFragment
import kotlinx.coroutines.launch
import view.extensions.StringUtils
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate

/**
 * The exam editor, entity type 5 (missing from the first commit; written as HomeworkCommitFragment is, on
 * ExamViewModel, in the homework editor's layout): title, date, subject, exam type, note, reminder time,
 * attachments and subtasks. "entity_id" opens a stored exam; otherwise "subject_id" and "datetime" preset a new
 * one. The title and the date are required.
 */
class ExamCommitFragment : CommitFragment() {

    /**
     * The view model is built by a factory from the application's repositories; the cast throws if
     * the application object is not a MyApplication.
     */
    private val viewModel: ExamViewModel by viewModels(factoryProducer = {
        val app = requireActivity().application as MyApplication
        viewModelFactory { initializer { ExamViewModel(app, app.plannerRepository, app.eventRepository, app.subjectRepository) } }
    })

    override val commitViewModel: EventEditorViewModel get() = viewModel

    /**
     * Non-null only while the view exists, and cleared in onDestroyView, so code running after
     * that sees null instead of destroyed views.
     */
    private var binding: DetailScreenBinding? = null

    override fun getRootView(): View? = binding?.headerLayout

    override fun getRecyclerView(): RecyclerView? = binding?.listOne

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entityId = arguments?.getString("entity_id")
        if (entityId != null) {
            // The load and the selection reset are skipped when the view model already holds this
            // exam, as after a configuration change, since viewModels keeps the same instance.
            if (viewModel.event?.id != entityId) {
                viewModel.loadExam(entityId)
                metadataViewModel.setSelection(entityId)
            }
        } else {
            // A new exam starts with no attachment selection; the subject and date presets apply
            // only when the arguments carry them and the date parses.
            metadataViewModel.setSelection(null)
            arguments?.getString("subject_id")?.let { viewModel.loadSubjectName(it) }
            DateTimes.parseDate(arguments?.getString("datetime"))?.let { viewModel.setDate(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DetailScreenBinding.inflate(inflater, container, false).also { binding = it }
        // The listeners sit on the activity's fragment manager and are tied to viewLifecycleOwner,
        // so each one is removed when this view is destroyed.
        val results = requireActivity().supportFragmentManager
        // A missing or unparsable "date" leaves the current date unchanged.
        results.setFragmentResultListener("DatePickerBottomSheetDialog_result", viewLifecycleOwner) { _, bundle ->
            DateTimes.parseDate(bundle.getString("date"))?.let { viewModel.setDate(it) }
        }
        results.setFragmentResultListener("action_subject_selected", viewLifecycleOwner) { _, bundle ->
            viewModel.loadSubjectName(bundle.getString("subject_id"))
        }
        // The picker returns an integer code, which Exam.Category.fromCode maps back to a
        // category.
        results.setFragmentResultListener("CategoryPickerBottomSheetDialogFragment:ACTION_CATEGORY_SELECTED", viewLifecycleOwner) { _, bundle ->
            viewModel.setType(Exam.Category.fromCode(bundle.getInt("CategoryPickerBottomSheetDialogFragment:RESULT_KEY_CATEGORY")))
        }
        bindUi(binding)
        collectUiState(binding)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun bindUi(b: DetailScreenBinding) {
        // The title and date error icons, the reminder clear button and the reminder date label
        // start hidden; validation and the reminder observer show them.
        listOf(b.imageFour, b.imageSix, b.imageTwo, b.labelFive).forEach { it.visibility = View.GONE }
        // Attachments scroll sideways in listOne, the list that getRecyclerView hands to
        // CommitFragment; subtasks go vertically in listTwo.
        b.listOne.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        b.listOne.adapter = imageMetadataAdapter
        b.listTwo.layoutManager = LinearLayoutManager(activity)
        b.listTwo.adapter = stepsAdapter
        b.headerImage.setOnClickListener { openSubjectPicker() }
        b.bodyLayout.setOnClickListener {
            val label = getString(R.string.date_label)
            // The sheet opens on the current date, which may be null for a new exam.
            DatePickerSheet().apply { setDate(viewModel.dateData.value); setText(label) }
                .show(childFragmentManager, "DatePickerBottomSheetDialog")
        }
        b.actionButton.setOnClickListener {
            CategoryPickerBottomSheetDialogFragment().apply {
                // -1 is sent when no exam type has been chosen yet.
                arguments = bundleOf("CategoryPickerBottomSheetDialogFragment:ARGUMENT_CATEGORY" to (viewModel.typeData.value?.code ?: -1))
            }.show(childFragmentManager, CategoryPickerBottomSheetDialogFragment::class.simpleName)
        }
        b.footerLayout.setOnClickListener { showEventTypeSheet() }
        // After the reminder is cleared, the reminder observer hides this button together with the
        // date label.
        b.imageTwo.setOnClickListener { viewModel.updateRemindAt(null) }
        b.tvDescription.setOnClickListener { openNoteSheet() }
        b.inputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing hides the title error icon straight away, without waiting for the next
                // save attempt.
                binding?.imageFour?.visibility = View.GONE
                s?.let { viewModel.setTitle(it.toString()) }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    /**
     * fetchSubjects suspends, so the list is loaded in the fragment's lifecycle scope before the
     * sheet is shown.
     */
    private fun openSubjectPicker() = lifecycleScope.launch {
        SubjectPickerBottomSheetDialogFragment().apply { updateSubjects(viewModel.fetchSubjects()) }
            .show(childFragmentManager, SubjectPickerBottomSheetDialogFragment::class.simpleName)
    }

    /**
     * A date in the current year uses dateNoYearFormat and any other year uses dateFormat; the
     * result is then capitalised.
     */
    private fun formatDate(date: LocalDate) =
        StringUtils.capitalize(if (date.year == LocalDate.now().year) dateNoYearFormat.format(date) else dateFormat.format(date))

    private fun collectUiState(b: DetailScreenBinding) {
        // The field is filled only while it is blank, so the loaded title arrives once and later
        // title updates do not overwrite text the user is typing.
        viewModel.titleData.observe(viewLifecycleOwner) { if (b.inputField.text.isBlank()) b.inputField.setText(it) }
        // A newly set date hides the date error icon; a null date shows an empty label.
        viewModel.dateData.observe(viewLifecycleOwner) { date ->
            b.imageSix.visibility = View.GONE
            b.labelTwo.text = date?.let { formatDate(it) } ?: ""
        }
        viewModel.selectedSubjectData.observe(viewLifecycleOwner) { b.labelFour.text = it?.name ?: "" }
        viewModel.typeData.observe(viewLifecycleOwner) { type ->
            b.actionButton.text = getString(type?.label ?: R.string.reminder_category)
        }
        viewModel.noteData.observe(viewLifecycleOwner) { b.tvDescription.text = it ?: "" }
        // With premium status the label shows the first reminder's time, or nothing when there is
        // none; when reminders are disabled it is empty; otherwise it shows the view model's
        // times-of-day text.
        combine2(viewModel.premiumStatus, viewModel.remindAtList) { status, times -> status to times }
            .observe(viewLifecycleOwner) { (status, times) ->
                val first = times?.firstOrNull()
                b.labelThree.text = when {
                    status == EventEditorViewModel.PremiumStatus.PREMIUM ->
                        first?.time?.let { getString(R.string.notify_at, timeFormat.format(it)) } ?: ""
                    status == EventEditorViewModel.PremiumStatus.DISABLED -> ""
                    else -> getString(R.string.notify_at, viewModel.timesOfDayText)
                }
                b.labelFive.text = first?.date?.let { formatDate(it) } ?: ""
                // The reminder date label and its clear button are visible only when the first
                // reminder has a date.
                b.labelFive.visibility = if (first?.date != null) View.VISIBLE else View.GONE
                b.imageTwo.visibility = b.labelFive.visibility
            }
        // A null value counts as not archived.
        viewModel.favoriteData.observe(viewLifecycleOwner) { setArchivedResult(it == true) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts on each start,
            // so no results are sent while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect {
                        // The commit button is hidden only for an editable exam with no unsaved
                        // changes; a read-only exam or pending edits show it.
                        activity?.supportFragmentManager?.setFragmentResult(
                            if (it.isEditable && !it.hasUnsavedChanges) "hide_commit_button_key" else "show_commit_button_key",
                            bundleOf()
                        )
                    }
                }
                launch { viewModel.stepsState.collect { stepsAdapter.submitSteps(it) } }
            }
        }
    }

    /**
     * An action of 1 updates the stored exam and any other value saves a new one; nothing happens
     * once the view is gone.
     */
    override suspend fun updateItemState(action: Int, closeActivity: Boolean) {
        val b = binding ?: return
        val title = b.inputField.text.toString()
        // Both error icons are set before the early return, so a missing title and a missing date
        // are marked together.
        if (title.isBlank()) b.imageFour.visibility = View.VISIBLE
        if (viewModel.dateData.value == null) b.imageSix.visibility = View.VISIBLE
        if (title.isBlank() || viewModel.dateData.value == null) {
            Toast.makeText(requireContext(), R.string.error_required_fields, Toast.LENGTH_SHORT).show()
            return
        }
        // Attachments are gathered only after validation passes.
        val attachments = metadataViewModel.loadAttachments()
        val saved = if (action == 1) viewModel.updateExam(title, attachments) else viewModel.saveNewExam(title, attachments)
        if (!saved) {
            Toast.makeText(activity, R.string.error_saving, Toast.LENGTH_SHORT).show()
            return
        }
        // These steps run only after a successful save: app state is refreshed, a parent dialog is
        // dismissed, and the activity finishes when closeActivity is set.
        initApplicationState()
        (parentFragment as? DialogFragment)?.dismiss()
        if (closeActivity) activity?.finish()
    }
}
