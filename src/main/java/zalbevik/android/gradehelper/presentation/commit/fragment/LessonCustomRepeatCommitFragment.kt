/*
 * Edits a custom repeat rule for a lesson through the activity-scoped EventEditViewModel, which
 * this fragment shares with the rest of the edit flow. onCreate switches recurrence on and seeds a
 * weekly default before any view exists. User input (interval text, unit dropdown, weekday
 * buttons, end-date radios and the date picker) goes only to view-model setters. The observers on
 * firstOccurrence and repeatLabels then redraw those same views, so each write-back is guarded or
 * repeats the value it got. Scroll position, a hide-commit-button signal and a dismiss request
 * travel as fragment results on the activity's fragment manager.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.navigation.fragment.findNavController
import app.billing.EventEditViewModel
import app.billing.SubjectLessonViewModelFactory
import app.databinding.NestedScrollBinding
import app.livedata.ThemeUtils
import app.livedata.combine2
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import com.google.android.material.elevation.SurfaceColors
import timetable.LessonTimeFormatter
import view.extensions.isNightMode
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.DateUtils.toLocalDate
import view.extensions.DateUtils.toMillis
import view.extensions.DateUtils.utcCalendar
import com.google.android.material.datepicker.MaterialDatePicker

/**
 * onCreate runs before onCreateView, so dateFormatter and startOfWeek are already set when
 * setupListeners and the observers read them.
 */
class LessonCustomRepeatCommitFragment : Fragment() {
    /**
     * Scoped to the activity, so the edit state outlives this fragment; the factory's repositories
     * all come from the MyApplication instance.
     */
    private val viewModel: EventEditViewModel by activityViewModels {
        SubjectLessonViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).teacherRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }
    private lateinit var dateFormatter: DateTimeFormatter
    private var _binding: NestedScrollBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Only its dayOfWeek matters: weekday button index i stands for startOfWeek plus i days, so a
     * Sunday-first locale puts Sunday at index 0 and Monday at index 1.
     */
    private lateinit var startOfWeek: LocalDate
    /**
     * Local copy of the end date shown in the dropdown; it starts at today so the end-date radio
     * always has a date to push.
     */
    private val selectedDate = MutableLiveData(LocalDate.now())


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = NestedScrollBinding.inflate(inflater, container, false)
        val view = binding.root

        // Registered with the view lifecycle, so the callback is removed together with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner) {
            findNavController().navigateUp()
        }
        determineDismissCallback()

        view.setBackgroundColor(getSurfaceColor())

        view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            saveScrollPosition(scrollY)
        })

        // The layout's own padding is captured once, so each inset pass adds to the base instead
        // of stacking on earlier results.
        val paddingLeft = view.paddingLeft
        val paddingRight = view.paddingRight
        val paddingBottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val value = applyInsetPadding(
                paddingLeft,
                paddingRight,
                paddingBottom,
                v,
                insets
            )
            value
        }

        // Listeners are attached before the observers fire, so the first render also flows through
        // the text watchers and radio listeners; the equality guards below stop that from looping.
        setupListeners()
        observeViewModel()

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        startOfWeek = LocalDate.now().with(LessonTimeFormatter.getStartOfWeek(requireContext()).firstDayOfWeek)
        viewModel.setRecurring(true)
        // separationCount 0 means every single week, shown as "1" in the interval field.
        viewModel.setDefaultRecurringPattern(RecurringPattern(RecurringPattern.RecurringType.WEEKLY, 0))
    }

    private fun getSurfaceColor(): Int {
        // Night mode uses SURFACE_0, day mode the slightly raised SURFACE_1.
        return if (context?.isNightMode == true) {
            SurfaceColors.SURFACE_0.getColor(requireContext())
        } else {
            SurfaceColors.SURFACE_1.getColor(requireContext())
        }
    }

    private fun determineDismissCallback() {
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_flow_start_dismiss_user_confirmation",
            viewLifecycleOwner
        ) { _, bundle ->
            findNavController().navigateUp()
        }
    }

    private fun saveScrollPosition(y: Int) {
        // The hosting side reads the offset from the "y" entry.
        activity?.supportFragmentManager?.setFragmentResult(
            "scroll_y_key",
            bundleOf("y" to y)
        )
    }

    private fun observeViewModel() {
        selectedDate.observe(viewLifecycleOwner) { date ->
            binding.content.secondDropdown.setText(
                DateTimeFormatter.ofLocalizedDate(
                    FormatStyle.MEDIUM
                ).format(date)
            )
        }

        viewModel.firstOccurrence.observe(viewLifecycleOwner) {
            val pattern = it?.recurringPattern
            val endDate = pattern?.endDate
            // A null end date leaves selectedDate alone, so switching back to the end-date radio
            // restores the last date that was picked.
            endDate?.let { sourceEndDate -> selectedDate.value = sourceEndDate }
            binding.content.run {
                // Shown only for WEEKLY; any other type or a null pattern hides it.
                secondContainer.visibility =
                    if (pattern?.recurringType == RecurringPattern.RecurringType.WEEKLY) View.VISIBLE else View.GONE
            }

            if (pattern != null) {
                // Stored as zero-based and shown one-based: separationCount 2 displays "3". The
                // inequality check keeps the cursor in place while typing and stops the watcher
                // from sending the same value back.
                val number = (pattern.separationCount + 1).toString()
                if (binding.content.etRepeatsEvery.text?.toString() != number)
                    binding.content.etRepeatsEvery.setText(number)
            }

            // A button is lit when the pattern is WEEKLY and daysOfWeek holds the ISO value of its
            // day (Monday 1 to Sunday 7). For example, index 0 in a Sunday-first week checks for
            // 7.
            binding.content.dailyButtonLayout.children.forEachIndexed { index, view ->
                val thisDate = startOfWeek.plusDays(index.toLong())
                val thisDay = thisDate.dayOfWeek
                val selected =
                    pattern?.recurringType == RecurringPattern.RecurringType.WEEKLY && pattern.daysOfWeek?.contains(
                        thisDay.value
                    ) == true

                val view = view as? Button
                if (selected) {
                    if (view != null) {
                        // Selected buttons take colorPrimaryContainer at night and colorPrimary by
                        // day; tint 0 clears the highlight.
                        val backgroundColor = if (context?.isNightMode == true)
                            ThemeUtils.resolveThemeAttribute(
                                requireContext(),
                                com.google.android.material.R.attr.colorPrimaryContainer
                            ) else ThemeUtils.resolveThemeAttribute(
                            requireContext(),
                            com.google.android.material.R.attr.colorPrimary
                        )
                        view.setBackgroundTintColor(backgroundColor)
                    }
                } else {
                    view?.setBackgroundTintColor(0)
                }
            }

            val isSecond = pattern?.endDate == null
            binding.content.secondRadio.isChecked = isSecond
            binding.content.firstRadio.isChecked = pattern?.endDate != null
        }

        // Pairs the current pattern with the map of unit labels keyed by RecurringType, so the
        // dropdown can update when either one changes.
        viewModel.firstOccurrence.map { it?.recurringPattern }
            .combine2(viewModel.repeatLabels) { pattern, patternUnits -> pattern to patternUnits }
            .observe(viewLifecycleOwner) { (pattern, patternUnits) ->
                patternUnits?.let {
                    val values = it.values.toList()
                    // The adapter is replaced only when the label list really changes, so an open
                    // or filled dropdown is not reset on every pattern update.
                    if (values != getUnitItems()) {
                        val adapterNew = ArrayAdapter(
                            requireContext(), R.layout.fragment_lesson_repetition_type_item, values
                        )
                        binding.content.tvRepeatsEveryUnits.setAdapter(adapterNew)
                    }

                    // Without a pattern the label list is still applied, but the selected unit
                    // text is left as it is.
                    val unit = pattern?.recurringType ?: return@let
                    val validString =
                        binding.content.tvRepeatsEveryUnits.text.toString() == patternUnits[unit]
                    if (!validString) {
                        // Passing false skips AutoCompleteTextView filtering. The watcher still
                        // fires and sends this label to setRecurringType, which is why the text is
                        // compared first.
                        binding.content.tvRepeatsEveryUnits.setText(patternUnits[unit], false)
                    }
                }
            }
    }

    private fun setupListeners() {
        selectedDate.value?.let {
            binding.content.secondDropdown.setText(
                dateFormatter.format(
                    it
                )
            )
        }

        binding.content.secondRadio.setOnCheckedChangeListener { compoundButton, b ->
            onNeverEndsChecked(b)
        }
        binding.content.firstRadio.setOnCheckedChangeListener { compoundButton, b ->
            onEndDateChecked(b)
        }
        binding.content.secondDropdown.setOnClickListener {
            showDatePicker()
        }
        binding.content.etRepeatsEvery.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Empty or non-numeric text is ignored; a valid entry n is stored as n - 1, so "4"
            // becomes 3.
            override fun afterTextChanged(p0: Editable?) {
                p0?.toString()?.toIntOrNull()?.let {
                    viewModel.setRecurringInterval(it - 1)
                }
            }
        })
        binding.content.tvRepeatsEveryUnits.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // The visible label is sent as it is, and the view model maps it back to a type.
                p0?.let { viewModel.setRecurringType(it.toString()) }
            }
        })

        // A non-Button child is skipped but still uses up an index, which shifts the days of the
        // buttons after it.
        binding.content.dailyButtonLayout.children.forEachIndexed { index, view ->
            (view as? Button)?.let {
                val thisDate = startOfWeek.plusDays(index.toLong())
                val thisDay = thisDate.dayOfWeek
                // DAY_LABEL_RES_IDS is Monday-first, so DayOfWeek.value - 1 picks the label:
                // SUNDAY (7) takes index 6.
                it.setText(DAY_LABEL_RES_IDS[thisDay.value - 1])
                it.setOnClickListener { onDaySelected(thisDay) }
            }
        }
    }

    private fun onNeverEndsChecked(b: Boolean) {
        // Unchecking does nothing here; the other radio being checked handles the change.
        if (b) viewModel.clearRecurringEndDate()

    }

    private fun onEndDateChecked(b: Boolean) {
        if (b) selectedDate.value?.let {
            viewModel.setRecurringEndDate(it)
        }
    }

    private fun showDatePicker() {
        // The picker opens on the current end date, or on today if there is none.
        val date = (selectedDate.value ?: LocalDate.now())

        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(toMillis(date))
            .build()
        picker.addOnPositiveButtonClickListener { millis ->
            val calendar = utcCalendar().apply { timeInMillis = millis }
            val localDate = toLocalDate(calendar)
            selectedDate.value = localDate
            // Only the end date is set here; the firstOccurrence observer then checks firstRadio
            // because endDate is no longer null.
            viewModel.setRecurringEndDate(localDate)
        }
        picker.show(parentFragmentManager, "DatePickerFragment")
    }

    private fun onDaySelected(day: DayOfWeek) {
        viewModel.toggleDayOfWeek(day)
    }

    /**
     * Reads the String items of the current dropdown adapter; with no binding or no adapter the
     * list is empty, so the first label map always installs an adapter.
     */
    private fun getUnitItems(): List<String?> {
        val dropdownItems = _binding?.content?.tvRepeatsEveryUnits?.adapter as? ArrayAdapter<*>
        val unitItems = mutableListOf<String>()

        for (index in 0 until (dropdownItems?.count ?: 0)) {
            val item = dropdownItems?.getItem(index)
            if (item is String) {
                unitItems.add(item)
            }
        }

        return unitItems
    }

    private fun applyInsetPadding(
        paddingLeft: Int,
        paddingRight: Int,
        paddingBottom: Int,
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Bottom padding follows the keyboard only, while the sides follow the system bars.
        val imeBottomPadding = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom

        val barLeft = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left
        val barRight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right
        v.setPaddingLeft(paddingLeft + barLeft)
        v.setPaddingRight(paddingRight + barRight)
        v.setPaddingBottom(paddingBottom + imeBottomPadding)
        return insets
    }

    override fun onPause() {
        super.onPause()
        // The bundle is empty, because the result key alone carries the signal.
        activity?.supportFragmentManager?.setFragmentResult(
            "hide_commit_button_key",
            Bundle()
        )
        // onPause runs before onDestroyView, so binding is still available for this last scroll
        // save.
        val y = binding.root.scrollY
        saveScrollPosition(y)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
        // is in the back stack.
        _binding = null
    }

    companion object {
        /**
         * Indexed by DayOfWeek.value - 1, so the order must stay Monday to Sunday.
         */
        private val DAY_LABEL_RES_IDS = listOf(
            R.string.monday_short,
            R.string.tuesday_short,
            R.string.wednesday_short,
            R.string.thursday_short,
            R.string.friday_short,
            R.string.saturday_short,
            R.string.sunday_short
        )
    }


}
