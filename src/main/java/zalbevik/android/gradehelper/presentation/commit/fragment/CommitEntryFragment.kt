/*
 * Lets the user fill in an attendance record: the date, time and category rows open pickers that
 * write into AttendanceViewModel, and LiveData observers copy the model's values back into the
 * bound views. When an entity_id argument is present, the view model loads that record first and
 * the observers fill the form from it. The host asks for a save through a fragment result under
 * "action_key". saveEntry then checks the model's values, builds an Attendance, calls create or
 * update, dismisses any parent dialog and may finish the activity. The binding exists only between
 * onCreateView and onDestroyView.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.AttendanceCommitBinding
import view.extensions.DateUtils
import kotlinx.coroutines.launch
import extensions.getDialogBehavior
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import app.data.Attendance
import app.data.Attendance.AttendanceStatus
import app.livedata.TextHelper
import app.billing.AttendanceViewModel
import app.billing.AttendanceViewModelFactory
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.UUID

class CommitEntryFragment : BaseCommitFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. binding throws outside that window, so
     * callbacks such as the scroll listener use safe calls on _binding instead.
     */
    private var _binding: AttendanceCommitBinding? = null
    private val binding: AttendanceCommitBinding get() = _binding!!

    /**
     * Both formatters are built in onCreate from the app locale, before observeViewModel can
     * format a value with them.
     */
    private lateinit var dateFormat: DateTimeFormatter
    private lateinit var hourFormat: DateTimeFormatter

    /**
     * The factory casts the application to MyApplication to reach store and account, so the host's
     * application must be that class.
     */
    private val viewModel: AttendanceViewModel by viewModels {
        val app = requireActivity().application
        AttendanceViewModelFactory(
            app,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).attendanceRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val locale = MyApplication.getLocale(requireContext())
        dateFormat = DateTimeFormatter
            .ofLocalizedDate(FormatStyle.FULL)
            .withLocale(locale)
        hourFormat = DateTimeFormatter
            .ofLocalizedTime(FormatStyle.SHORT)
            .withLocale(locale)

        // A record is loaded only when an id is passed; without one, nothing is loaded and the
        // form starts empty of a stored entry.
        arguments?.getString("entity_id")?.let { entityId ->
            viewModel.loadAttendance(entityId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AttendanceCommitBinding.inflate(inflater, container, false)
        val root = binding.root

        // Set listeners
        binding.timeLayout.setOnClickListener(this::onTimeClick)
        binding.dateLayout.setOnClickListener(this::onDateClick)
        binding.typeLayout.setOnClickListener(this::onTypeClick)

        // Hide errors
        binding.dateError.visibility = View.GONE
        binding.timeError.visibility = View.GONE
        binding.categoryError.visibility = View.GONE
        binding.scrollShadow.visibility = View.GONE

        // Add scroll listener
        binding.scrollView.setOnScrollChangeListener(this::onScrollChanged)

        // Receive actions from the host activity
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_key", viewLifecycleOwner, ::onResultReceived
        )

        // Pad view according to insets
        val paddingLeft = binding.scrollView.paddingLeft
        // The layout's own paddings are captured once, so each insets pass adds to the original
        // values rather than to paddings already grown by an earlier pass.
        val paddingRight = binding.scrollView.paddingRight
        val paddingBottom = binding.scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { view, insets ->
            return@setOnApplyWindowInsetsListener applyWindowInsets(
                paddingLeft,
                paddingRight,
                paddingBottom,
                view,
                insets
            )
        }

        observeViewModel()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onTimeClick(view: View) {
        showTimePicker()
    }

    private fun onDateClick(view: View) {
        showDatePicker()
    }

    private fun onTypeClick(view: View) {
        showTypePicker()
    }

    private fun onScrollChanged(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The shadow's visibility changes only when its state would differ: it shows once the
        // content scrolls down and hides again at the top.
        if (scrollY > 0 && _binding?.scrollShadow?.visibility != View.VISIBLE) {
            _binding?.scrollShadow?.visibility = View.VISIBLE
        } else if (scrollY == 0 && _binding?.scrollShadow?.visibility != View.GONE) {
            _binding?.scrollShadow?.visibility = View.GONE
        }
    }

    private fun onResultReceived(requestKey: String, bundle: Bundle) {
        // A missing close_activity counts as true, so after a successful save the activity
        // finishes unless the host says otherwise.
        val closeActivity = bundle.getBoolean("close_activity", true)

        // Actions 0 and 1 both reach saveEntry, which treats 1 as update. Any other value is
        // ignored.
        when (bundle.getInt("action")) {
            0 -> lifecycleScope.launchWhenStarted { saveEntry(0, closeActivity) }
            1 -> lifecycleScope.launchWhenStarted { saveEntry(1, closeActivity) }
        }
    }

    /**
     * Validates the input and, if valid, either creates or updates the attendance according
     * to the requested action
     *
     * @param action type of action requested by the user
     * @param closeActivity true to close host activity
     */
    private suspend fun saveEntry(action: Int, closeActivity: Boolean) {
        // All checks run before returning, so every missing field shows its own error view at
        // once. Only the first message goes to the toast.
        val errors = ArrayList<Int>()

        // Check if category is missing
        val category = viewModel.categoryLiveData.value
        if (category == null) {
            errors.add(R.string.commit_attendance_category_error_empty)
            binding.categoryError.visibility = View.VISIBLE
        }

        // Check if date is missing
        val date = viewModel.dateLiveData.value
        if (date == null) {
            errors.add(R.string.commit_attendance_category_error_empty)
            binding.dateError.visibility = View.VISIBLE
        }

        // Check if time is missing
        val time = viewModel.timeLiveData.value
        // Time is not required for ABSENT, in line with the observer that hides the time row for
        // that category.
        if (time == null && category != AttendanceStatus.ABSENT) {
            errors.add(R.string.commit_attendance_category_error_empty)
            binding.timeError.visibility = View.VISIBLE
        }

        // Show error if any
        if (errors.isNotEmpty()) {
            Toast.makeText(activity, errors[0], Toast.LENGTH_SHORT).show()
            return
        }

        // Create an attendance entity
        val id = UUID.randomUUID().toString()
        // After the checks, time can be null only for ABSENT. The record then takes the start of
        // the day, so a chosen date with no time becomes that date at 00:00.
        val dateTime = LocalDateTime.of(date!!, time ?: LocalTime.MIN)
        // The excused and note values come straight from the views rather than from the model's
        // LiveData.
        val excused = binding.excusedSwitch.isChecked
        val note = binding.noteInput.text.toString()

        val attendance = Attendance(id, null, category!!, dateTime, excused, note)

        // Create or update according to requested action
        val success: Boolean = when (action) {
            1 -> viewModel.updateAttendance(attendance)
            else -> viewModel.createAttendance(attendance)
        }

        // Close only if operation completed successfully
        if (!success) {
            Toast.makeText(activity, R.string.error_operation_unsuccessful, Toast.LENGTH_SHORT).show()
            return
        }

        // Dismiss the parent dialog, if any
        (parentFragment as? DialogFragment)?.dismiss()

        if (closeActivity) {
            activity?.finish()
        }
    }

    /**
     * The left, right and bottom arguments are the paddings captured in onCreateView. Left and
     * right take one inset type and bottom another, and the insets are returned unconsumed so
     * child views still receive them.
     */
    private fun applyWindowInsets(
        left: Int,
        right: Int,
        bottom: Int,
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

        // Add the insets to the initial paddings of the view
        view.setPaddingLeft(left + systemInsets.left)
        view.setPaddingRight(right + systemInsets.right)
        view.setPaddingBottom(bottom + systemBars.bottom)

        return insets
    }

    private fun showTypePicker() {
        val dialog = MaterialDialog(requireContext(), getDialogBehavior(activity))
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
            .title(R.string.commit_attendance_category_label)
            .positiveButton(R.string.commit_attendance_category_picker_positive)
            .negativeButton(R.string.commit_attendance_category_picker_negative)

        val items = viewModel.categories.map { getString(it.labelRes) }

        // indexOf gives -1 while no category is chosen, which the list takes as no initial
        // selection.
        val index = viewModel.categories.indexOf(viewModel.categoryLiveData.value)
        dialog.listItemsSingleChoice(
            items = items,
            initialSelection = index
        ) { _, position, _ ->
            viewModel.setCategory(viewModel.categories[position])
            binding.categoryError.visibility = View.GONE
        }

        dialog.show()
    }

    private fun showDatePicker() {
        // With no date set yet, the picker opens on today.
        val date: LocalDate = viewModel.dateLiveData.value ?: LocalDate.now()

        // Create and show date picker
        val pickerBuilder = MaterialDatePicker.Builder.datePicker()
            .setSelection(DateUtils.toMillis(date))
        val picker = pickerBuilder.build()

        // The picker hands back epoch milliseconds. They are turned into a LocalDate through the
        // calendar from createCalendar before going to the model.
        picker.addOnPositiveButtonClickListener {
            val utc = DateUtils.utcCalendar()
            utc.timeInMillis = it
            viewModel.setDate(DateUtils.toLocalDate(utc))
        }

        picker.show(
            parentFragmentManager,
            "DatePickerFragment"
        )
    }

    private fun onTimePicked(picker: MaterialTimePicker, view: View) {
        // Only hour and minute are kept; seconds come out as zero.
        val time = LocalTime.of(picker.hour, picker.minute)
        viewModel.setTime(time)
    }

    private fun showTimePicker() {
        // With no time set yet, the picker opens at the current time.
        val time: LocalTime = viewModel.timeLiveData.value ?: LocalTime.now()

        // Create and show time picker
        val pickerBuilder = MaterialTimePicker.Builder()
            .setTimeFormat(
                context?.let {
                    // The format comes from DateUtils.timeFormat while a context is attached, and falls
                    // back to 0 when context is null.
                    DateUtils.timeFormat(it)
                } ?: 0
            )
            .setHour(time.hour)
            .setMinute(time.minute)
        val picker = pickerBuilder.build()
        picker.addOnPositiveButtonClickListener { onTimePicked(picker, it) }

        picker.show(
            parentFragmentManager,
            "TimePickerFragment"
        )
    }

    private fun observeViewModel() {
        // Every observer is tied to viewLifecycleOwner, so it stops with the view and never
        // touches a cleared binding.
        viewModel.categoryLiveData.observe(viewLifecycleOwner) {
            // A category change also hides the time row for ABSENT, which is why saveEntry does
            // not require a time in that case.
            binding.categoryText.setText(it.labelRes)
            binding.timeLayout.visibility =
                if (it == AttendanceStatus.ABSENT) View.GONE else View.VISIBLE
        }

        viewModel.dateLiveData.observe(viewLifecycleOwner) {
            binding.dateText.text = TextHelper.formatText(
                dateFormat.format(it),
                false, true
            )
            // Each new date clears the error a failed save may have shown.
            binding.dateError.visibility = View.GONE
        }

        viewModel.timeLiveData.observe(viewLifecycleOwner) {
            binding.timeText.text = hourFormat.format(it)
            // Each new time clears the error a failed save may have shown.
            binding.timeError.visibility = View.GONE
        }

        viewModel.excusedLiveData.observe(viewLifecycleOwner) {
            binding.excusedSwitch.isChecked = it
        }

        viewModel.noteLiveData.observe(viewLifecycleOwner) {
            // setText replaces the field's contents, so every emission of the note overwrites
            // whatever is typed there.
            binding.noteInput.setText(it)
        }
    }

    companion object
}
