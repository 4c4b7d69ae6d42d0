/*
 * Edits an existing reminder or builds a new one inside a commit screen. onCreate picks the mode
 * from the arguments: it loads a reminder by "entity_id", or starts a new one whose date may come
 * from "datetime". onCreateView registers picker result listeners, wires the views in setupViews
 * and binds view model LiveData and flows to them in collectUiState. The binding only exists
 * between onCreateView and onDestroyView, so callbacks that can fire late reach it through
 * _binding with safe calls. updateItemState checks the title and date, then updates or creates the
 * reminder and dismisses the parent dialog.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.graphics.drawable.GradientDrawable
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.EventEditorViewModel
import app.billing.ReminderViewModel
import app.billing.ReminderViewModelFactory
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import app.data.DateTimes
import databinding.FragmentReminderCommitBinding
import app.dialog.DatePickerSheet
import view.extensions.ImageTint
import view.extensions.StringUtils
import kotlinx.coroutines.launch
import app.livedata.combine2
import planner.MetadataBottomSheetDialogFragment
import java.time.LocalDate

class ReminderCommitFragment : CommitFragment() {

    private var _binding: FragmentReminderCommitBinding? = null
    /**
     * Throws when used outside the view lifecycle, because _binding is null before onCreateView
     * and after onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * The factory is built lazily on first access. It pulls the store, sync and grades objects
     * from the application, and the cast to MyApplication throws if the application is any other
     * type.
     */
    private val viewModel by viewModels<ReminderViewModel>(factoryProducer = {
        ReminderViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).eventRepository
        )
    })

    override val commitViewModel: EventEditorViewModel get() = viewModel

    /**
     * Returns null rather than throwing when no view exists, through the safe call on _binding.
     */
    override fun getRootView() = _binding?.rootLayout

    override fun getRecyclerView() = _binding?.rvChips

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments?.containsKey("entity_id") == true) {
            var eventId : String? = arguments?.getString("entity_id")
            if (eventId != null) {
                // If the view model's current copy already has this id, both loading and planner
                // selection are skipped. This can happen when the fragment is recreated while its
                // view model is kept.
                if (viewModel.event?.id == eventId) eventId = null
                if (eventId != null) {
                    viewModel.loadReminder(eventId)
                    metadataViewModel.setSelection(eventId)
                }
            }
        } else {
            // A new reminder starts with no planner selected.
            metadataViewModel.setSelection(null)
            arguments?.getString("datetime")?.let { datetime ->
                try {
                    if (arguments?.containsKey("datetime") == true) {
                        // LocalDate.parse accepts only a plain ISO date with no time part. Any
                        // parse failure is swallowed by the catch below, which leaves the date
                        // unset.
                        val date = LocalDate.parse(datetime)
                        viewModel.setDate(date)
                    }
                } catch (_: Exception) {}
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentReminderCommitBinding.inflate(inflater, container, false)

        // Both listeners are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed. Each result delivers its value in the bundle under "color" or "date".
        activity?.supportFragmentManager?.setFragmentResultListener("color_key", viewLifecycleOwner) { requestKey, bundle ->
            run {
                viewModel.setColor(bundle.getInt("color"))
            }
        }

        activity?.supportFragmentManager?.setFragmentResultListener("DatePickerBottomSheetDialog_result", viewLifecycleOwner) { requestKey, bundle ->
            run {
                // When parseDate returns null, the result is ignored and the current date is kept.
                DateTimes.parseDate(bundle.getString("date"))
                    ?.let { viewModel.setDate(it) }
            }
        }

        setupViews()
        collectUiState()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the binding does not outlive the view.
        _binding = null
    }

    private fun collectUiState() {

        // Only fills an empty field, so text the user typed is kept. setText fires the watcher,
        // which calls setTitle, but the field is then no longer blank, so the update does not
        // repeat.
        viewModel.getTitle().observe(viewLifecycleOwner) {
            if (binding.etTitle.text.toString().isBlank())
                binding.etTitle.setText(it)
        }

        // If the background is not a GradientDrawable, the preview keeps its old colour.
        viewModel.getColor().observe(viewLifecycleOwner) { color ->
            (binding.colorPreview.background as? GradientDrawable)?.setColor(color)
        }

        // Once a date exists, its error marker is hidden. The year is printed only when it differs
        // from the current year.
        viewModel.getDate().observe(viewLifecycleOwner) { date ->
            binding.errorDate.visibility = View.GONE
            binding.ivDate.setColorFilter(themeColorTertiary)
            binding.tvDate.text = StringUtils.capitalize(
                if (date.year != LocalDate.now().year) dateFormat.format(date)
                else dateNoYearFormat.format(date)
            )
        }

        viewModel.getNote().observe(viewLifecycleOwner) { note ->
            binding.tvNote.text = note ?: ""
        }

        // Merging both sources means a change to either one redraws the reminder row with the
        // latest premium status and reminder list.
        combine2(viewModel.premiumStatus, viewModel.remindAtList) { status, remindList ->
            Pair(status, remindList)
        }.observe(viewLifecycleOwner) { (status, remindList) ->
            when (status) {
                EventEditorViewModel.PremiumStatus.PREMIUM -> {
                    // Only the first entry of the reminder list is shown. If the list is null or
                    // empty, time and date are both null.
                    val time = remindList?.firstOrNull()?.time ?: null
                    val date = remindList?.firstOrNull()?.date ?: null
                    ImageTint.tint(binding.ivRemind, if (date != null) themeColorTertiary else themeColorPrimary)
                    binding.tvTime.text = time?.let { getString(R.string.at, timeFormat.format(it)) } ?: ""
                    binding.tvDateHint.apply {
                        if (date != null) {
                            visibility = View.VISIBLE
                            // This uses the same year rule as tvDate. For a PREMIUM status with no
                            // dated entry, the icon is inactive and both the hint and btnCommit
                            // are hidden.
                            text = if (date.year == LocalDate.now().year) StringUtils.capitalize(dateNoYearFormat.format(date))
                            else StringUtils.capitalize(dateFormat.format(date))
                        }
                        else visibility = View.GONE
                    }
                    binding.btnCommit.visibility = if (date != null) View.VISIBLE else View.GONE
                }
                // A disabled status clears the row and hides btnCommit whatever the list holds.
                EventEditorViewModel.PremiumStatus.DISABLED -> {
                    binding.btnCommit.visibility = View.GONE
                    ImageTint.tint(binding.ivRemind, themeColorPrimary)
                    binding.tvTime.text = ""
                    binding.tvDateHint.apply {
                        text = ""
                        visibility = View.GONE
                    }
                }
                else -> {
                    // Any other status shows the generic times-of-day text and the hint message,
                    // with btnCommit hidden.
                    binding.btnCommit.visibility = View.GONE
                    ImageTint.tint(binding.ivRemind, themeColorTertiary)
                    binding.tvTime.text = getString(R.string.at, viewModel.timesOfDayText)
                    binding.tvDateHint.apply {
                        setText(R.string.dateHintMessage)
                        visibility = View.VISIBLE
                    }
                }
            }
        }

        // A set time shows a close icon in the active colour; no time shows an add icon in the
        // inactive colour.
        viewModel.getTime().observe(viewLifecycleOwner) {
            binding.btnTime.
                setImageResource(if (it != null) R.drawable.ic_close else R.drawable.ic_add)
            binding.btnTime.
                setColorFilter(if (it != null) themeColorSecondary else themeColorPrimary)
        }

        viewModel.getCompleted().observe(viewLifecycleOwner) { completed ->
            setArchivedResult(completed)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors run only while the view is at least STARTED. They are cancelled
            // below that state and restarted when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Each state sends an empty result to the activity's fragment manager. It
                    // sends "hide_commit_button_key" when the state is ready and not busy, and
                    // "show_commit_button_key" otherwise.
                    viewModel.uiState.collect { state ->
                        activity?.supportFragmentManager?.setFragmentResult(
                            if (state.isEditable && !state.hasUnsavedChanges) "hide_commit_button_key" else "show_commit_button_key",
                            bundleOf()
                        )
                    }
                }

                launch {
                    viewModel.stepsState.collect { labels ->
                        stepsAdapter.submitSteps(labels)
                    }
                }
            }
        }
    }

    private fun setupViews() {
        binding.errorDate.visibility = View.GONE
        binding.errorTitle.visibility = View.GONE

        binding.btnCommit.visibility = View.GONE
        binding.tvDateHint.visibility = View.GONE

        // Chips are laid out in one horizontal row.
        binding.rvChips.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            adapter = imageMetadataAdapter
        }
        binding.rvLabels.apply {
            // Scrolling is left to the enclosing scroll view
            layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            adapter = stepsAdapter
            // With no item animator, label list updates are applied without change animations.
            itemAnimator = null
        }

        binding.btnDate.setOnClickListener { onDatePickClick(it) }
        binding.btnColor.setOnClickListener { onColorClick(it) }
        binding.btnDismiss.setOnClickListener { onDismissClick(it) }
        binding.btnEvent.setOnClickListener { onEventPickClick(it) }
        binding.tvNote.setOnClickListener { onTimePickClick(it) }
        binding.btnCommit.setOnClickListener { onCommitClick(it) }
        binding.btnTime.setOnClickListener { onClearClick(it) }
        binding.etTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            // Every edit hides the title error and pushes the full text into the view model. A
            // null Editable is ignored.
            override fun afterTextChanged(s: Editable?) {
                _binding?.errorTitle?.visibility = View.GONE
                if (s != null) {
                    val title = s.toString()
                    viewModel.setTitle(title)
                }
            }
        })

        binding.fabScrollTop.visibility = View.GONE
        // The button appears as soon as the view scrolls off the top and hides at exactly zero.
        // Any other scrollY leaves it as it is.
        binding.scrollView.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            when {
                scrollY > 0 -> _binding?.fabScrollTop?.visibility = View.VISIBLE
                scrollY == 0 -> _binding?.fabScrollTop?.visibility = View.GONE
            }
        }
    }

    private fun onDatePickClick(view: View) {
        showDatePicker()
    }

    private fun onColorClick(view: View) {
        // Passes the current colour, which is null if the LiveData has no value yet.
        showIntegerDialog(viewModel.getColor().value)
    }

    private fun onDismissClick(view: View) {
        showEventTypeSheet()
    }

    private fun onEventPickClick(view: View) {
        showEventPicker()
    }

    private fun onTimePickClick(view: View) {
        openNoteSheet()
    }

    private fun onCommitClick(view: View) {
        viewModel.updateRemindAt(null)
    }

    private fun onClearClick(view: View) {
        viewModel.setTime()
    }

    private fun showEventPicker() {
        val fragment = MetadataBottomSheetDialogFragment()
        // For a reminder that has not been loaded or saved, the id is null.
        val args = bundleOf(
            "event_id" to viewModel.event?.id
        )
        fragment.arguments = args
        fragment.show(childFragmentManager, fragment::class.simpleName)
    }

    private fun showDatePicker() {
        val datePickerFragment = DatePickerSheet()
        // The picker opens on the current date, or with no date if none is set.
        datePickerFragment.setDate(viewModel.getDate().value)
        datePickerFragment.setText(getString(R.string.date_label))
        datePickerFragment.show(childFragmentManager, "DatePickerBottomSheetDialog")
    }

    override suspend fun updateItemState(state: Int, isAutomatic: Boolean) {
        // The title is read from the field, not from the view model.
        val title = binding.etTitle.text.toString()

        val errorStrings : MutableList<Int> = mutableListOf()

        // Problems are collected first, so both error markers can show at once. Only the first
        // message appears in the toast; for example, a blank title plus a missing date shows two
        // markers and one toast.
        if (title.isBlank()) {
            binding.errorTitle.visibility = View.VISIBLE
            errorStrings += R.string.item_name_not_specified
        }

        val date = viewModel.getDate().value
        if (date == null) {
            binding.errorDate.visibility = View.VISIBLE
            errorStrings += R.string.item_name_not_specified
        }

        if (errorStrings.any()) {
            Toast.makeText(requireContext(), errorStrings.first(), Toast.LENGTH_SHORT).show()
        }
        else {
            // Attachments are loaded only after validation has passed.
            val attachments = metadataViewModel.loadAttachments()

            // A state of 1 updates the reminder; any other value creates a new one.
            val result = when (state) {
                1 -> viewModel.updateReminder(title, attachments)
                else -> viewModel.createReminder(title, attachments)
            }

            // On failure the fragment stays open, so the user can try again.
            if (!result) {
                Toast.makeText(activity, R.string.planner_item_add_error, Toast.LENGTH_SHORT).show()
                return
            }

            // The application state is reset before the dialog is dismissed.
            initApplicationState()

            // Close fragment
            (parentFragment as? DialogFragment)?.dismiss()
            // An automatic commit also closes the host activity.
            if (isAutomatic) {
                activity?.finish()
            }
        }
    }

    companion object
}
