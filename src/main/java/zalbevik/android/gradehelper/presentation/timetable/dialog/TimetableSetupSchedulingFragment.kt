/*
 * Shows the scheduling step of the timetable setup flow, where the user picks a plain weekly
 * timetable, a rotation of several weeks, or a shift pattern. A radio group picks the kind, calls
 * the matching select method on the activity-scoped view model and shows only the controls that
 * kind needs. The buttons open dialogs and pickers that write values back into the view model.
 * LiveData observers then redraw the value labels and a list of week date ranges. A fragment
 * result sent by the surrounding sheet checks the chosen values and, if they pass, navigates to
 * the formatting step.
 */
package zalbevik.android.gradehelper.presentation.timetable.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.DateRangeItemBinding
import app.databinding.TimetableSetupSchedulingBinding
import app.dialog.NumberPickerDialog
import view.extensions.capitalizeFirst as capitalizeFirstChar
import view.extensions.DateUtils
import view.extensions.setBackgroundTintColor
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import timetable.LessonTimeFormatter
import app.billing.ScheduleSettings
import app.billing.TimetableSetupViewModel
import app.billing.TimetableSetupViewModelFactory
import app.billing.TimetableTypeState

class TimetableSetupSchedulingFragment : Fragment() {
    /**
     * These are lateinit and assigned in onCreate, so any read before onCreate throws.
     */
    private lateinit var fullDayFormatter: DateTimeFormatter
    private lateinit var shortDateFormatter: DateTimeFormatter
    private lateinit var mediumDateFormatter: DateTimeFormatter
    private lateinit var shortDayFormatter: DateTimeFormatter

    /**
     * Scoped to the activity, so every fragment of that activity that asks for this view model
     * type gets the same instance. The factory casts the application to MyApplication to reach the
     * repositories.
     */
    private val viewModel: TimetableSetupViewModel by activityViewModels(
        factoryProducer = {
            TimetableSetupViewModelFactory(
                requireActivity().application,
                (requireActivity().application as MyApplication).plannerRepository,
                (requireActivity().application as MyApplication).timetableRepository,
                (requireActivity().application as MyApplication).collaborativeRepository,
                (requireActivity().application as MyApplication).holidayRepository,
            )
        }
    )

    /**
     * Created with the fragment rather than with its view, so it outlives each view. onDestroyView
     * detaches it from the RecyclerView.
     */
    private val dateRangeAdapter = DateRangeAdapter()

    /**
     * Holds a value only between onCreateView and onDestroyView.
     */
    private var _binding: TimetableSetupSchedulingBinding? = null
    /**
     * Reading this outside that window throws a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Resolves the tonal surface colour for the current context. onCreateView uses it to tint the
     * five option buttons.
     */
    fun getSurfaceColor(): Int {
        return SurfaceColors.SURFACE_1.getColor(requireContext())
    }

    private fun showToast(@StringRes messageId: Int) {
        Toast.makeText(requireContext(), messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Checks the current type's settings before moving on, and stops with a generic toast on the
     * first missing or invalid value. For WEEKLY with an interval of 1, no start week is needed.
     * For larger intervals the zero-based start offset must lie below the interval: with 3 weeks,
     * only 0, 1 and 2 pass. For SHIFT, the length, the start day and a non-empty day list must all
     * be set.
     */
    private fun continueToFormatting() {
        when (viewModel.type.value) {
            Timetable.TimetableType.WEEKLY -> {
                val weeks = viewModel.interval.value
                if (weeks == null) {
                    Log.d(TAG, "Invalid number of weeks: is null")
                    showToast(R.string.timetable_setup_error_generic)
                    return
                } else if (weeks > 1) {
                    val startWeekNumber = viewModel.startOffset.value
                    if (startWeekNumber == null) {
                        Log.d(TAG, "Invalid start week: is null")
                        showToast(R.string.timetable_setup_error_generic)
                        return
                    } else if (startWeekNumber !in 0..<weeks) {
                        Log.d(TAG, "Invalid start week: $startWeekNumber")
                        showToast(R.string.timetable_setup_error_generic)
                        return
                    }
                }
            }

            Timetable.TimetableType.SHIFT -> {
                val days = viewModel.shiftLength.value
                if (days == null) {
                    Log.d(TAG, "Invalid number of days: is null")
                    showToast(R.string.timetable_setup_error_generic)
                    return
                }

                val startWeek = viewModel.shiftStartDay.value
                if (startWeek == null) {
                    Log.d(TAG, "Invalid start day: is null")
                    showToast(R.string.timetable_setup_error_generic)
                    return
                }

                val selectedDays = viewModel.days.value
                if (selectedDays == null || selectedDays.isEmpty()) {
                    Log.d(TAG, "Invalid days: is null or empty")
                    showToast(R.string.timetable_setup_error_generic)
                    return
                }
            }

            null -> {
                // No timetable type selected
                showToast(R.string.timetable_setup_error_generic)
                return
            }

            else -> return
        }

        // If navigation fails, the error is only logged and the user stays on this screen.
        try {
            findNavController().navigate(R.id.timetable_setup_formatting_frag)
        } catch (e: Exception) {
            Log.e(TAG, "Could not navigate from scheduling to formatting", e)
            return
        }
    }

    private fun showDaysDialog() {
        val firstDayOfTheWeek = LessonTimeFormatter.getStartOfWeek(requireContext())
        // Finds the most recent first weekday on or before today. Adding 0 to 6 days then gives
        // seven distinct weekdays in the locale's order; with a Monday start this is Monday
        // through Sunday.
        val firstDayOfTheWeekDate = LocalDate.now().with(firstDayOfTheWeek.previousOrSameAdjuster)
        val orderedSetOfDays = (0L..6L).map {
            firstDayOfTheWeekDate.plusDays(it).dayOfWeek
        }

        val dayItems = orderedSetOfDays.map {
            val locale = MyApplication.getLocale(requireContext())
            val dayName = it.getDisplayName(TextStyle.FULL, locale)
            dayName.capitalizeFirstChar()
        }
        // Turns the stored days into indices in that display order so the dialog can pre-check
        // them. Days not found are dropped, and a null list means nothing is pre-checked.
        val selectedIndices = viewModel.days.value?.filter { it in orderedSetOfDays }?.map {
            orderedSetOfDays.indexOf(it)
        }?.toIntArray() ?: intArrayOf()

        val dialog = MaterialDialog(requireContext())
            .icon(R.drawable.calendar)
            .title(text = getString(R.string.select_days))
            .positiveButton(R.string.action_confirm)
            .negativeButton(R.string.action_cancel)

        // The callback receives the indices of the checked rows and maps them back to DayOfWeek
        // values in display order. It then replaces the whole day selection in the view model.
        dialog.listItemsMultiChoice(
            items = dayItems,
            initialSelection = selectedIndices
        ) { _, indices, _ ->
            viewModel.setDays(indices.filter { it >= 0 }.map { orderedSetOfDays[it] })
        }

        dialog.show()
    }

    /**
     * Lets the user pick a shift length from 2 to 20 days, starting from the current length, and
     * stores the chosen number with setShiftLength.
     */
    private fun showNumberOfDaysDialog() {
        NumberPickerDialog.create(
            requireContext(),
            getString(R.string.duration),
            viewModel.shiftLength.value,
            2,
            20
        ) {
            viewModel.setShiftLength(it)
        }.show()
    }

    private fun showNumberOfWeeksDialog() {
        // Only rotations of 2, 3 or 4 weeks are offered here. An interval of 1 is set through the
        // weekly radio button instead.
        val range = 2..4
        val rangeItems = range.map { getString(R.string.weeks_value, it.toString()) }
        val dialog = MaterialDialog(requireContext())
            .icon(R.drawable.calendar)
            .title(R.string.weekly_schedule)
        dialog.listItems(
            items = rangeItems,
        ) { _, index: Int, _ ->
            val numberOfWeeks = range.toList().getOrNull(index)
            if (numberOfWeeks != null) {
                viewModel.setInterval(numberOfWeeks)
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    private fun showStartDayPicker() {
        // If no shift start day has been chosen, the picker opens on today.
        val today = viewModel.shiftStartDay.value ?: LocalDate.now()

        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(DateUtils.toMillis(today))
            .build()

        picker.addOnPositiveButtonClickListener {
            // The picker reports its selection as UTC milliseconds, so it is read through a UTC
            // calendar before being turned into a LocalDate.
            val selection = DateUtils.utcCalendar().apply { timeInMillis = it }
            val newStartDate = DateUtils.toLocalDate(selection)
            viewModel.setShiftStartDay(newStartDate)
        }
        picker.show(parentFragmentManager, "DatePickerFragment")
    }

    private fun showStartWeekDialog() {
        // The dialog needs a known interval and does nothing when none is set.
        val numberOfWeeks = viewModel.interval.value ?: return
        val dialog = MaterialDialog(requireContext())
            .icon(R.drawable.calendar)
            .title(text = getString(R.string.start_on_week))

        // Labels run from 1 to the interval, while the stored offset is the zero-based index.
        // Tapping "week 2" therefore stores 1.
        val items = (1..numberOfWeeks).map { getString(R.string.week_number, it.toString()) }
        dialog.listItems(
            items = items
        ) { _, index: Int, _ ->
            if (index in 0..<numberOfWeeks) {
                dialog.dismiss()
                viewModel.setStartOffset(index)
            }
        }

        dialog.show()
    }

    /**
     * Every observer is tied to the view lifecycle, so it stops at onDestroyView and is registered
     * again with each new view.
     */
    private fun observeViewModel() {
        viewModel.typeAndInterval.observe(viewLifecycleOwner, this::onTypeStateChanged)
        viewModel.interval.observe(viewLifecycleOwner, this::onNumberOfWeeksChanged)
        viewModel.shiftLength.observe(viewLifecycleOwner, this::onNumberOfDaysChanged)
        viewModel.startOffset.observe(viewLifecycleOwner, this::onStartWeekChanged)
        viewModel.shiftStartDay.observe(viewLifecycleOwner, this::onStartDateChanged)
        viewModel.days.observe(viewLifecycleOwner, this::onSelectedDaysChanged)
        viewModel.summary.observe(viewLifecycleOwner, this::onScheduleChanged)
    }

    /**
     * Restores the radio selection from the view model. An interval of 1 maps to the weekly
     * button, and any other WEEKLY interval reaching the next branch (greater than 1) maps to the
     * rotation button.
     */
    private fun onTypeStateChanged(typeState: TimetableTypeState?) {
        if (typeState == null) {
            return
        }

        // Detach the listener so that restoring the selection does not reset the view model
        binding.radioGroupOptions.setOnCheckedChangeListener(null)
        if (typeState.type == Timetable.TimetableType.WEEKLY && typeState.interval == 1) {
            binding.radioGroupOptions.check(R.id.rb_setup_scheduling_weekly)
        } else if (typeState.type == Timetable.TimetableType.WEEKLY && typeState.interval >= 1) {
            binding.radioGroupOptions.check(R.id.rb_setup_scheduling_biweekly)
        } else if (typeState.type == Timetable.TimetableType.SHIFT) {
            binding.radioGroupOptions.check(R.id.rb_setup_scheduling_shift)
        } else {
            // Any other type clears the group. The listener is detached at this point, so clearing
            // does not hide or change anything.
            binding.radioGroupOptions.clearCheck()
        }
        binding.radioGroupOptions.setOnCheckedChangeListener(checkedChangeListener)
    }

    private fun onNumberOfWeeksChanged(weeks: Int?) {
        binding.tvSetupSchedulingNumberOfWeeksValue.text = "$weeks"
        // The same interval feeds both the raw number label and the "every N weeks" text.
        binding.tvSetupSchedulingIntervalValue.text = getString(R.string.every_weeks_value, "$weeks")
    }

    private fun onNumberOfDaysChanged(days: Int?) {
        binding.tvSetupSchedulingShiftDurationValue.text = "$days"
    }

    private fun onStartWeekChanged(startWeekOffset: Int?) {
        // The zero-based offset is shown one-based, so offset 0 reads as week 1. A null offset
        // throws here.
        binding.tvSetupSchedulingStartWeekValue.text = getString(R.string.week_number, "${startWeekOffset!! + 1}")
    }

    private fun onStartDateChanged(startDate: LocalDate?) {
        // This formatter has no explicit locale, so it uses the default formatting locale.
        binding.tvSetupSchedulingStartDateValue.text = mediumDateFormatter.format(startDate)
    }

    /**
     * Walks the seven weekdays in the locale's week order instead of the stored list's order. With
     * a Monday start and a selection of [FRIDAY, MONDAY], the label reads "Mon, Fri".
     */
    private fun onSelectedDaysChanged(selectedDays: List<DayOfWeek>?) {
        binding.tvSetupSchedulingDaysValue.text = buildString {
            val firstDayOfTheWeek = LessonTimeFormatter.getStartOfWeek(requireContext())
            val firstDayOfTheWeekDate = LocalDate.now().with(firstDayOfTheWeek.previousOrSameAdjuster)
            (0L..6L).forEach {
                val day = firstDayOfTheWeekDate.plusDays(it).dayOfWeek
                if (selectedDays!!.contains(day)) {
                    // A comma goes in only once the builder already holds a day name, so there is
                    // no leading separator.
                    if (isNotEmpty()) {
                        append(", ")
                    }
                    val locale = MyApplication.getLocale(requireContext())
                    val dayName = day.getDisplayName(TextStyle.SHORT, locale)
                    append(dayName.capitalizeFirstChar())
                }
            }
        }
    }

    /**
     * Builds the summary list, with one row per week of the rotation that LessonTimeFormatter can
     * place in the calendar. Each row is labelled with its one-based week number and sorted by the
     * week's start date. If any of the four summary fields is null, the list is emptied.
     */
    private fun onScheduleChanged(summary: ScheduleSettings?) {
        val firstDayOfTheWeek = LessonTimeFormatter.getStartOfWeek(requireContext())
        val startOfWeekAdjuster = firstDayOfTheWeek.previousOrSameAdjuster
        val endOfWeekAdjuster = firstDayOfTheWeek.nextOrSameAdjuster

        // A null summary throws here.
        val numberOfWeeks = summary!!.numberOfWeeks
        val offset = summary.startDate
        val base = summary.startWeek
        val bitmask = summary.holidays
        val dateRanges = if (numberOfWeeks != null && offset != null && base != null && bitmask != null) {
            val base = base.toInt()
            val numberOfWeeks = numberOfWeeks.toInt()

            // For numberOfWeeks = 3, week numbers 0, 1 and 2 are resolved relative to today and
            // become rows labelled 1, 2 and 3.
            val today = LocalDate.now()
            (0 until numberOfWeeks)
                .mapNotNull { weekNumber ->
                    val date = LessonTimeFormatter.findDateOfWeekNumber(
                        today,
                        weekNumber,
                        offset,
                        base,
                        numberOfWeeks,
                        firstDayOfTheWeek,
                        bitmask
                    )
                    // The start is the locale's first weekday on or before the found date, and the
                    // end is that weekday on or after it. A week whose date comes back null is
                    // dropped by mapNotNull.
                    val weekStart = date?.with(startOfWeekAdjuster)
                    val weekEnd = date?.with(endOfWeekAdjuster)
                    if (weekStart != null && weekEnd != null) {
                        // The start date is paired with each row so the rows can be sorted by
                        // date, then the pair is discarded.
                        weekStart to DateRangeItem(
                            weekNumber + 1,
                            "${shortDateFormatter.format(weekStart)}  ➔  ${shortDateFormatter.format(weekEnd)}"
                        )
                    } else {
                        null
                    }
                }
                // Order the weeks chronologically by their first day
                .sortedBy { it.first }
                .map { it.second }
        } else {
            null
        }

        // Submitting an empty list clears any rows shown earlier.
        dateRangeAdapter.submitList(dateRanges ?: emptyList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shortDayFormatter = DateTimeFormatter.ofPattern("EEE")
        fullDayFormatter = DateTimeFormatter.ofPattern("EEEE")
        // Uses the LONG localized style with the app's own locale, unlike the medium formatter
        // below.
        shortDateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(MyApplication.getLocale(requireContext()))
        mediumDateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    }

    /**
     * Inflates the view, tints the buttons and registers the result listeners. It then wires the
     * clicks, the radio group and the observers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = TimetableSetupSchedulingBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.btnNumberOfWeeks.setBackgroundTintColor(getSurfaceColor())
        binding.btnStartWeek.setBackgroundTintColor(getSurfaceColor())
        binding.btnNumberOfDays.setBackgroundTintColor(getSurfaceColor())
        binding.btnStartDay.setBackgroundTintColor(getSurfaceColor())
        binding.btnDays.setBackgroundTintColor(getSurfaceColor())

        // The listener is registered on the activity's fragment manager with the view lifecycle as
        // owner, so it is removed when this view is destroyed. The "next" result runs validation,
        // and the dismiss-confirmation result navigates up.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "TimetableSetupBottomSheetFragment_next",
            viewLifecycleOwner
        ) { _, _ ->
            continueToFormatting()
        }
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_flow_start_dismiss_user_confirmation",
            viewLifecycleOwner
        ) { _, _ ->
            findNavController().navigateUp()
        }

        binding.rvSetupSchedulingSummary.adapter = dateRangeAdapter
        // Vertical scrolling is turned off in the list so that the outer scroll view does all the
        // scrolling.
        binding.rvSetupSchedulingSummary.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        binding.btnNumberOfWeeks.setOnClickListener {
            showNumberOfWeeksDialog()
        }
        binding.btnNumberOfDays.setOnClickListener {
            showNumberOfDaysDialog()
        }
        binding.btnStartWeek.setOnClickListener {
            showStartWeekDialog()
        }
        binding.btnStartDay.setOnClickListener {
            showStartDayPicker()
        }
        binding.btnDays.setOnClickListener {
            showDaysDialog()
        }
        binding.radioGroupOptions.setOnCheckedChangeListener(checkedChangeListener)
        // The listener is called directly with the weekly id. This calls selectWeeklyType and
        // hides the optional controls, but it does not check any radio button.
        checkedChangeListener.onCheckedChanged(binding.radioGroupOptions, R.id.rb_setup_scheduling_weekly)
        // Show the elevation shadow only while the content is scrolled
        binding.svSetupSchedulingContents.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 0 && binding.viewSetupElevation.visibility != View.VISIBLE) {
                binding.viewSetupElevation.visibility = View.VISIBLE
            } else if (scrollY == 0 && binding.viewSetupElevation.visibility != View.GONE) {
                binding.viewSetupElevation.visibility = View.GONE
            }
        }

        // Observers are registered after the weekly call above, so the radio restore in
        // onTypeStateChanged runs against the state that call left behind.
        observeViewModel()

        return view
    }

    override fun onDestroyView() {
        // The adapter is detached before the view goes away, because the adapter lives as long as
        // the fragment.
        binding.rvSetupSchedulingSummary.adapter = null
        super.onDestroyView()
        // The binding is cleared last, since the line above still needs it.
        _binding = null
    }

    /**
     * Every optional control is hidden first, and only the ones for the checked id are shown
     * again. An id that matches no branch, such as the -1 sent after clearing, leaves everything
     * hidden and leaves the view model unchanged.
     */
    private val checkedChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        binding.btnNumberOfWeeks.visibility = View.GONE
        binding.tvSetupSchedulingIntervalValue.visibility = View.GONE
        binding.btnNumberOfDays.visibility = View.GONE
        binding.btnStartWeek.visibility = View.GONE
        binding.btnStartDay.visibility = View.GONE
        binding.btnDays.visibility = View.GONE
        binding.rvSetupSchedulingSummary.visibility = View.GONE
        binding.tvSetupSchedulingSummaryTitle.visibility = View.GONE

        when (checkedId) {
            R.id.rb_setup_scheduling_weekly -> {
                viewModel.selectWeeklyType()
            }

            // Only the rotation option shows the week-count, start-week and summary controls.
            R.id.rb_setup_scheduling_biweekly -> {
                viewModel.selectBiweeklyType()
                binding.btnNumberOfWeeks.visibility = View.VISIBLE
                binding.tvSetupSchedulingIntervalValue.visibility = View.VISIBLE
                binding.btnStartWeek.visibility = View.VISIBLE
                binding.rvSetupSchedulingSummary.visibility = View.VISIBLE
                binding.tvSetupSchedulingSummaryTitle.visibility = View.VISIBLE
            }

            R.id.rb_setup_scheduling_shift -> {
                viewModel.selectShiftType()
                binding.btnNumberOfDays.visibility = View.VISIBLE
                binding.btnStartDay.visibility = View.VISIBLE
                binding.btnDays.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Declared inner so that its view holders can call the fragment's getString.
     */
    private inner class DateRangeAdapter : RecyclerView.Adapter<DateRangeAdapter.DateRangeViewHolder>() {
        /**
         * AsyncListDiffer works out the changes between lists and sends update events to this
         * adapter. Binding and the item count always read its currentList.
         */
        private val differ = AsyncListDiffer(this, DateRangeDiffCallback())

        inner class DateRangeViewHolder(private val binding: DateRangeItemBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: DateRangeItem) {
                binding.tvSetupSchedulingWeekNumber.text =
                    getString(R.string.week_number, item.weekNumber.toString())
                binding.tvSetupSchedulingDateRange.text = item.dateRange
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateRangeViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = DateRangeItemBinding.inflate(inflater, parent, false)
            return DateRangeViewHolder(binding)
        }

        override fun onBindViewHolder(holder: DateRangeViewHolder, position: Int) {
            holder.bind(differ.currentList[position])
        }

        fun submitList(newItems: List<DateRangeItem>) {
            differ.submitList(newItems)
        }

        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        /**
         * Rows are matched by week number and counted as unchanged when their date-range text is
         * equal.
         */
        private inner class DateRangeDiffCallback : DiffUtil.ItemCallback<DateRangeItem>() {
            override fun areItemsTheSame(oldItem: DateRangeItem, newItem: DateRangeItem): Boolean {
                return oldItem.weekNumber == newItem.weekNumber
            }

            override fun areContentsTheSame(oldItem: DateRangeItem, newItem: DateRangeItem): Boolean {
                return oldItem.dateRange == newItem.dateRange
            }

        }
    }

    /**
     * A plain class rather than a data class, so it has no generated equals. The diff callback
     * compares its fields itself.
     */
    private class DateRangeItem(
        val weekNumber: Int,
        val dateRange: String
    )

    companion object {
        /**
         * Resolved once, when the companion is initialised.
         */
        private val DEFAULT_TYPE = Timetable.TimetableType.getDefault()

        fun getDefaultType(): Timetable.TimetableType {
            return DEFAULT_TYPE
        }

        private const val TAG = "TimetableSchedulingFrag"
    }
}
