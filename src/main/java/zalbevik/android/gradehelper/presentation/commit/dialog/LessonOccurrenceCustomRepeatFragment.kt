/*
 * Lets the user build a custom repeat rule for a lesson occurrence, using a
 * LessonOccurrenceViewModel shared across the activity. Edits to the interval field, unit
 * dropdown, weekday buttons, end-type radio buttons and date picker are pushed into the view
 * model. Its occurrenceLiveData and intervalLabels are observed to redraw those same widgets, so
 * several observers compare the shown value before writing it back. onCreate must run before
 * onCreateView, because startOfWeek and dateFormatter are lateinit and are read while the views
 * are bound.
 */
package zalbevik.android.gradehelper.presentation.commit.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.navigation.fragment.findNavController
import com.google.android.material.datepicker.MaterialDatePicker
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.RecurringPattern.RecurringType
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.LessonOccurrenceCustomRepeatBinding
import view.extensions.NightModeUtils
import view.extensions.setBackgroundTintColor
import view.extensions.DateUtils.toLocalDate
import view.extensions.DateUtils.toMillis
import view.extensions.DateUtils.utcCalendar
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import timetable.LessonTimeFormatter
import app.livedata.ThemeUtils
import app.livedata.combine2
import app.billing.LessonOccurrenceViewModel
import app.billing.OverviewViewModelFactory

class LessonOccurrenceCustomRepeatFragment : Fragment() {

    // Views

    private var _binding: LessonOccurrenceCustomRepeatBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    // View Models

    private val selectedDate: MutableLiveData<LocalDate> = MutableLiveData(LocalDate.now())

    /**
     * Scoped to the activity, so other fragments of the same activity see the same occurrence
     * state; the factory takes its repositories from MyApplication.
     */
    private val mainViewModel: LessonOccurrenceViewModel by activityViewModels {
        val application = requireActivity().application
        OverviewViewModelFactory(
            application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
        )
    }

    // Other

    private lateinit var startOfWeek: LocalDate

    private lateinit var dateFormatter: DateTimeFormatter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

        val today = LocalDate.now()
        // Only the dayOfWeek of later offsets from this date is used. For example, a Sunday first
        // day makes index 0 Sunday, index 1 Monday, and so on.
        startOfWeek = today.with(LessonTimeFormatter.getStartOfWeek(requireContext()).firstDayOfWeek)

        // Each creation enables repeating and replaces the pattern with weekly and separationCount
        // 0, which the field shows as "1".
        mainViewModel.setEnabled(true)
        mainViewModel.setPattern(RecurringPattern(RecurringType.WEEKLY, 0))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LessonOccurrenceCustomRepeatBinding.inflate(inflater, container, false)
        val root = binding.root

        binding.btnBack.setOnClickListener(::navigateUp)

        bindListeners()
        observeViewModel()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Tells the host bottom sheet through fragment results to grow to 720 dp and hide its FAB;
        // the keys must match the strings the host listens for.
        activity?.supportFragmentManager?.setFragmentResult(
            "LessonOccurrenceBottomSheetFragment_set_height",
            bundleOf("height_in_dp" to 720),
        )
        activity?.supportFragmentManager?.setFragmentResult(
            "LessonOccurrenceBottomSheetFragment_hide_fab",
            bundleOf("is_hidden" to true),
        )
    }

    // Action

    private fun navigateUp(view: View) {
        findNavController().navigateUp()
    }

    // Functions

    private fun setDatePickerTitle(date: LocalDate) {
        binding.content.tvEndDate.text = dateFormatter.format(date)
    }

    private fun getUnitItems(): List<String> {
        // Reads the dropdown items back from the current adapter, giving an empty list when the
        // binding or adapter is absent.
        val adapter = _binding?.content?.tvRepeatsEveryUnits?.adapter as? ArrayAdapter<*>
        return (0 until (adapter?.count ?: 0)).mapNotNull { index -> adapter?.getItem(index) as? String }
    }

    private fun bindListeners() {
        selectedDate.value?.let(::setDatePickerTitle)

        binding.content.rbNoEnd.setOnCheckedChangeListener { _, isChecked -> onNoEndChanged(isChecked) }
        binding.content.rbEndDate.setOnCheckedChangeListener { _, isChecked -> onEndDateChanged(isChecked) }
        binding.content.tvEndDate.setOnClickListener { showDatePicker() }

        // The field holds the user-facing count, but the view model stores count minus one, so "3"
        // becomes 2. Empty or non-numeric text is ignored.
        binding.content.etRepeatsEvery.addTextChangedListener(
            onTextChanged = { _, _, _, _ -> },
            beforeTextChanged = { _, _, _, _ -> },
            afterTextChanged = {
                it
                    ?.toString()
                    ?.toIntOrNull()
                    ?.let { count -> mainViewModel.setInterval(count - 1) }
            },
        )

        binding.content.tvRepeatsEveryUnits.addTextChangedListener(
            onTextChanged = { _, _, _, _ -> },
            beforeTextChanged = { _, _, _, _ -> },
            afterTextChanged = { it?.toString()?.let { unit -> mainViewModel.setIntervalLabel(unit) } },
        )

        // Buttons are labelled in child order starting from startOfWeek. The label list is indexed
        // by the ISO day value minus one, so with a Sunday start button 0 gets index 6.
        binding.content.dailyButtonLayout.children.forEachIndexed { index, button ->
            val button = (button as? Button)
            val dayOfWeek = startOfWeek.plusDays(index.toLong()).dayOfWeek
            button?.setText(WEEKDAY_LABEL_RES_IDS[dayOfWeek.value - 1])
            button?.setOnClickListener { onWeekdayClicked(dayOfWeek) }
        }
    }

    private fun observeViewModel() {
        selectedDate.observe(viewLifecycleOwner) { date ->
            binding.content.tvEndDate.text = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(date)
        }

        mainViewModel.occurrenceLiveData.observe(
            viewLifecycleOwner,
            { occurrence ->
                val recurringPattern = occurrence?.recurringPattern

                // A stored end date replaces the local selection so the label and the picker start
                // from it.
                recurringPattern
                    ?.endDate
                    ?.let { selectedDate.value = it }

                binding.content.weeklyLayout.visibility =
                    if (recurringPattern?.recurringType == RecurringType.WEEKLY) View.VISIBLE else View.GONE

                // Shows separationCount + 1, e.g. 0 as "1", and writes only on a difference so an
                // unchanged value does not re-run the text listener.
                recurringPattern
                    ?.let { it.separationCount + 1 }
                    ?.toString()
                    ?.let {
                        if (binding.content.etRepeatsEvery.text?.toString() != it) binding.content.etRepeatsEvery.setText(it)
                    }

                binding.content.dailyButtonLayout.children.forEachIndexed { index, button ->
                    val dayOfWeek = startOfWeek.plusDays(index.toLong()).dayOfWeek
                    // A button is highlighted only for weekly patterns whose daysOfWeek holds that
                    // day's ISO number. Night mode uses translucent white, otherwise the theme's
                    // primary colour, and a tint of 0 clears the highlight.
                    val check = recurringPattern?.recurringType == RecurringType.WEEKLY &&
                            recurringPattern.daysOfWeek?.contains(dayOfWeek.value) == true
                    (button as? Button)?.apply {
                        if (check)
                            setBackgroundTintColor(
                                if (this@LessonOccurrenceCustomRepeatFragment.context
                                        ?.let { NightModeUtils.isNightMode(it) } == true
                                ) Color.parseColor("#30ffffff")
                                else ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.colorPrimary)
                            )
                        else
                            setBackgroundTintColor(0)
                    }
                }

                // Exactly one radio button is checked, depending on whether the pattern has an end
                // date.
                binding.content.rbNoEnd.isChecked = recurringPattern?.endDate == null
                binding.content.rbEndDate.isChecked = recurringPattern?.endDate != null
            },
        )

        // Pairs the current pattern with the unit label map so the dropdown can be refreshed when
        // either one changes.
        mainViewModel.occurrenceLiveData
            .map { it?.recurringPattern }
            .combine2(mainViewModel.intervalLabels) { pattern, unitOptions -> pattern to unitOptions }
            .observe(
                viewLifecycleOwner,
                { (pattern, unitOptions) ->
                    if (unitOptions != null) {
                        // The map's value order sets the dropdown order; the adapter is rebuilt
                        // only when that list differs from the one shown.
                        val unitItems = unitOptions.values.toList()
                        val savedUnitItems = getUnitItems()
                        if (unitItems != savedUnitItems)
                            binding.content.tvRepeatsEveryUnits.setAdapter(
                                ArrayAdapter(requireContext(), R.layout.custom_days_unit_dropdown_item, unitItems)
                            )
                        pattern
                            ?.recurringType
                            ?.let { recurringType ->
                                val currentUnitTypeString = binding.content.tvRepeatsEveryUnits.text.toString()
                                val newUnitTypeString = unitOptions[recurringType]
                                if (newUnitTypeString != currentUnitTypeString)
                                    // Passing false sets the text without running the dropdown's
                                    // filtering.
                                    binding.content.tvRepeatsEveryUnits.setText(newUnitTypeString, false)
                            }
                    }
                }
            )
    }

    // Listeners

    private fun onWeekdayClicked(dayOfWeek: DayOfWeek) {
        // The highlight is not changed here; it follows from the observer once the view model
        // publishes the toggled pattern.
        mainViewModel.toggleWeekday(dayOfWeek)
    }

    /**
     * Unchecking is ignored, because checking the other radio button already applies its own
     * choice.
     */
    private fun onNoEndChanged(isChecked: Boolean) {
        if (isChecked) {
            mainViewModel.clearPatternEnd()
        }
    }

    private fun onEndDateChanged(isChecked: Boolean) {
        val selectedDate = selectedDate.value

        // Applies the locally kept date when "end date" is chosen; nothing is sent if no date is
        // held.
        if (isChecked && selectedDate != null) {
            mainViewModel.setPatternEndDate(selectedDate)
        }
    }

    private fun showDatePicker() {
        // MaterialDatePicker works in UTC milliseconds, so the selection goes in and comes out
        // through UTC helpers to keep the calendar day from shifting with the device time zone.
        val dateSelector = MaterialDatePicker
            .Builder
            .datePicker()
            .setSelection(toMillis(selectedDate.value ?: LocalDate.now()))
            .build()

        dateSelector.addOnPositiveButtonClickListener {
            val calendar = utcCalendar()
            calendar.timeInMillis = it
            val date = toLocalDate(calendar)
            selectedDate.value = date
            // Stored both locally and in the view model; the observer then checks the end-date
            // radio button because the pattern now has an end date.
            mainViewModel.setPatternEndDate(date)
        }

        dateSelector.show(parentFragmentManager, "DatePickerFragment")
    }

    companion object {

        /**
         * Must stay in Monday to Sunday order, because it is indexed by DayOfWeek.value minus one.
         */
        private val WEEKDAY_LABEL_RES_IDS = listOf(
            R.string.label_button_monday,
            R.string.label_button_tuesday,
            R.string.label_button_wednesday,
            R.string.label_button_thursday,
            R.string.label_button_friday,
            R.string.label_button_saturday,
            R.string.label_button_sunday,
        )
    }
}
