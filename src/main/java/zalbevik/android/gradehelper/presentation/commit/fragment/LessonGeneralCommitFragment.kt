/*
 * Runs the edit screen for a single lesson. Taps open pickers for subject, teachers, color, period
 * or clock time, date, weekday or rotation day, and week, and each choice is written into an
 * activity-scoped EventEditViewModel. Observers on that view model's LiveData redraw the labels
 * and show or hide controls. The host starts a save through the "action_key" fragment result.
 * saveLesson then validates the form, shows the first error as a toast, or builds a Lesson and
 * adds or updates it. The timetable field is filled by the timetableRecurrence observer and read
 * by the pickers and by validation. Until it arrives, the period picker does nothing and a save
 * reports an error.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.listItems
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.elevation.SurfaceColors
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.LessonGeneralCommitBinding
import app.livedata.clearTime
import drawable.CircleBackgroundDrawable
import view.extensions.StringUtils.capitalize
import extensions.getDialogBehavior
import view.extensions.NightModeUtils.isNightMode
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.DateUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import preferences.AppPreferences
import presentation.timetable.dialog.SubjectPickerBottomSheetDialogFragment
import app.dialog.TeacherPickerDialogs
import timetable.LessonTimeFormatter
import app.billing.TimeFormatAndTime
import app.billing.EventEditViewModel
import app.billing.SubjectLessonViewModelFactory
import java.text.MessageFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlin.math.floor

class LessonGeneralCommitFragment : BaseCommitFragment() {
    companion object

    /**
     * Holds a value only between onCreateView and onDestroyView. The binding getter's !! throws if
     * it is read outside that window.
     */
    private var _binding: LessonGeneralCommitBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the lesson being edited keeps its state while navigation moves to
     * the repeat and occurrence screens and back. The factory lambda runs only when the view model
     * is first created. It casts the application to MyApplication, which throws ClassCastException
     * for any other Application type.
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

    /**
     * Set each time timetableRecurrence emits, and null before the first emission. The start, end,
     * day and period pickers and saveLesson branch on it, while onWeekClick reads
     * viewModel.timetable instead.
     */
    private var timetable: Timetable? = null
    /**
     * Snapshots copied from observers and handed to the subject and teacher pickers. They stay
     * empty until the view model emits.
     */
    private var subjects: List<Subject> = ArrayList()
    private var teachers: List<Teacher> = ArrayList()

    /**
     * Assigned in onCreate. Reading any of these before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var locale: Locale
    private lateinit var preferences: android.content.SharedPreferences
    private lateinit var dayFormat: DateTimeFormatter
    private lateinit var dayShortFormat: DateTimeFormatter
    private lateinit var dateFormatMedium: DateTimeFormatter
    private lateinit var dateFormatFull: DateTimeFormatter
    /**
     * Chooses between the numbered and lettered label when describing a repeating shift timetable.
     */
    private lateinit var shiftSchedule: AppPreferences.RotationSchedule

    /**
     * Kept as fields so the isLoading observer can attach and detach this same subject listener on
     * btSubject as the mode changes.
     */
    private val subjectClickListener = View.OnClickListener { onSubjectClick(it) }
    private val colorClickListener = View.OnClickListener { onColorClick(it) }
    private val dayClickListener = View.OnClickListener { onDayClick(it) }
    private val dateClickListener = View.OnClickListener { onDateClick(it) }
    private val weekClickListener = View.OnClickListener { onWeekClick(it) }
    private val endTimeClickListener = View.OnClickListener { onEndTimeClick(it) }
    private val startTimeClickListener = View.OnClickListener { onStartTimeClick(it) }

    /**
     * Builds the locale, preferences, formatters and rotation schedule once per fragment instance,
     * before onCreateView, so the observers can use them from their first emission.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locale = MyApplication.getLocale(requireContext())
        preferences = AppPreferences.getPreferences(requireContext())

        // "EEEE" gives the full day name and "EEE" the short one, both in the app locale resolved
        // above.
        dayFormat = DateTimeFormatter.ofPattern("EEEE", locale)
        dayShortFormat = DateTimeFormatter.ofPattern("EEE", locale)
        // ofLocalizedDate does not receive the app locale here, so these two formatters use the
        // JVM's default formatting locale.
        dateFormatMedium = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        dateFormatFull = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)

        // A missing key falls back to "numbered". A key that fromKey does not recognise returns
        // null and is replaced by the default schedule.
        val shiftScheduleValue = preferences.getString("timetable_rotation_schedule", "numbered")
        shiftSchedule = AppPreferences.RotationSchedule.fromKey(shiftScheduleValue)
            ?: AppPreferences.RotationSchedule.default
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes attachToParent false because the fragment manager adds the returned root to the
        // container itself.
        _binding = LessonGeneralCommitBinding.inflate(inflater, container, false)
        val view = binding.root

        // In night mode the background gets SURFACE_0 and the cards SURFACE_1; in light mode the
        // two are swapped, so the cards always differ from the page.
        binding.scrollView.setBackgroundColor(getBackgroundColor())

        val cardBackgroundColor = getCardColor()
        binding.cvNote.setBackgroundTintColor(cardBackgroundColor)
        binding.btSubject.setBackgroundTintColor(cardBackgroundColor)
        binding.btnAddFromExisting.setBackgroundTintColor(cardBackgroundColor)
        binding.btnColorInner.setBackgroundTintColor(cardBackgroundColor)
        binding.btDay.setBackgroundTintColor(cardBackgroundColor)
        binding.btnRepeat.setBackgroundTintColor(cardBackgroundColor)
        binding.btTime.setBackgroundTintColor(cardBackgroundColor)
        binding.btAddMultiple.setBackgroundTintColor(cardBackgroundColor)
        binding.btnRoom.setBackgroundTintColor(cardBackgroundColor)
        binding.btnTeachers.setBackgroundTintColor(cardBackgroundColor)
        binding.btOccurrences.setBackgroundTintColor(cardBackgroundColor)
        binding.cvNote.setBackgroundTintColor(cardBackgroundColor)

        // The error and hint labels start hidden. saveLesson reveals the relevant error labels
        // when validation fails.
        binding.subjectError.visibility = View.GONE
        binding.optionalHint.visibility = View.GONE
        binding.timeError.visibility = View.GONE
        binding.occurrencesError.visibility = View.GONE
        binding.footerHint.visibility = View.GONE

        // Registered on the activity's fragment manager with viewLifecycleOwner, so each listener
        // is removed when the view is destroyed and registered again with the next view. The
        // "action_key" bundle carries an "action" int and an optional "close_activity" boolean.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_key",
            viewLifecycleOwner
        ) { requestKey: String, bundle: Bundle -> this.onActionResult(requestKey, bundle) }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "color_key",
            viewLifecycleOwner
        ) { requestKey: String, bundle: Bundle -> this.onColorResult(requestKey, bundle) }

        // Replies to a dismiss-confirmation request at once with the positive result, so this
        // screen never asks the user before it is dismissed.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_flow_start_dismiss_user_confirmation",
            viewLifecycleOwner
        ) { requestKey: String, bundle: Bundle -> this.onDismissConfirmation(requestKey, bundle) }

        binding.btnWeekday.setOnClickListener(dayClickListener)
        binding.btnWeek.setOnClickListener(weekClickListener)
        binding.btnDate.setOnClickListener(dateClickListener)
        binding.btnEndTime.setOnClickListener(endTimeClickListener)
        binding.btnStartTime.setOnClickListener(startTimeClickListener)
        binding.btnColor.setOnClickListener(colorClickListener)

        binding.btnTeachers.setOnClickListener { onTeachersClick(it) }
        binding.btnRepeat.setOnClickListener { navigateToRepeat(it) }
        binding.btAddMultiple.setOnClickListener { navigateToOccurrence(it) }
        binding.btOccurrences.setOnClickListener { navigateToOccurrenceFromFab(it) }

        // The switch pushes its state into isLoading. The isLoading observer then swaps between
        // subject-picker mode and free-text-name mode.
        binding.switchSubject.setOnCheckedChangeListener { buttonView, isChecked ->
            onAllDayChanged(buttonView, isChecked)
        }

        binding.btSubject.setOnLongClickListener { onSubjectLongClick(it) }

        // Reports every new vertical offset under "scroll_y_key".
        binding.scrollView.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                onScrollChanged(v, scrollY)
            }
        )

        // Prevent EditTexts from gaining focus at first
        binding.focusHolder.requestFocus()

        // Captures the layout's own padding once, so each insets dispatch adds to this base
        // instead of adding to padding already grown. For example, a base bottom of 16 with a 300
        // px keyboard gives 316, and 16 again once the keyboard hides.
        val paddingLeft = binding.scrollView.paddingLeft
        val paddingRight = binding.scrollView.paddingRight
        val paddingBottom = binding.scrollView.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { view: View, windowInsetsCompat: WindowInsetsCompat ->
            applyInsets(
                paddingLeft,
                paddingRight,
                paddingBottom,
                view,
                windowInsetsCompat
            )
        }

        // Must run after _binding is set, because every observer writes into binding.
        observeViewModel()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references. The observers bound to viewLifecycleOwner are removed by the
        // same lifecycle event.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Asks the host to show its commit button whenever this page becomes visible again. It
        // also sends the current scroll offset so listeners of "scroll_y_key" have a value before
        // any scrolling happens.
        activity?.supportFragmentManager?.setFragmentResult(
            "show_commit_button_key",
            Bundle()
        )
        saveScrollPosition(binding.scrollView.scrollY)
    }

    /**
     * A fragment result holds only the latest bundle per key until it is consumed, so rapid
     * scrolling overwrites earlier offsets.
     */
    private fun saveScrollPosition(y: Int) {
        val bundle = bundleOf("y" to y)
        activity?.supportFragmentManager?.setFragmentResult("scroll_y_key", bundle)
    }

    private fun getBackgroundColor(): Int {
        val context = context
        return if (context != null && isNightMode(context)) {
            SurfaceColors.SURFACE_0.getColor(requireContext())
        } else {
            SurfaceColors.SURFACE_1.getColor(requireContext())
        }
    }

    private fun getCardColor(): Int {
        val context = context
        return if (context != null && isNightMode(context)) {
            SurfaceColors.SURFACE_1.getColor(requireContext())
        } else {
            SurfaceColors.SURFACE_0.getColor(requireContext())
        }
    }

    /**
     * Bottom padding follows only the keyboard (IME) inset, while left and right follow the system
     * bars. The insets are returned unconsumed, so child views still receive them.
     */
    private fun applyInsets(
        paddingLeft: Int,
        paddingRight: Int,
        paddingBottom: Int,
        view: View,
        windowInsetsCompat: WindowInsetsCompat
    ): WindowInsetsCompat {
        val bottom = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val left = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).left
        val right = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).right

        view.setPaddingLeft(paddingLeft + left)
        view.setPaddingRight(paddingRight + right)
        view.setPaddingBottom(paddingBottom + bottom)
        return windowInsetsCompat
    }

    /**
     * Action 0 saves as a new lesson and action 1 as an update; any other value is ignored.
     * close_activity defaults to true when absent. saveLesson suspends on the occurrences flow
     * inside lifecycleScope, so it is cancelled if the fragment is destroyed first.
     */
    private fun onActionResult(requestId: String, args: Bundle) {
        val shouldFinish = args.getBoolean("close_activity", true)

        when (args.getInt("action")) {
            0 -> {
                hideKeyboard()
                lifecycleScope.launch {
                    saveLesson(0, shouldFinish)
                }
            }

            1 -> {
                hideKeyboard()
                lifecycleScope.launch {
                    saveLesson(1, shouldFinish)
                }
            }
        }
    }

    private fun onColorResult(requestId: String, args: Bundle) {
        // Bundle.getInt returns 0 when "color" is missing, and that 0 is passed on as the color.
        viewModel.setColor(args.getInt("color"))
    }

    private fun onDismissConfirmation(requestId: String, args: Bundle) {
        activity?.supportFragmentManager?.setFragmentResult(
            "action_flow_positive_dismiss_user_confirmation",
            bundleOf()
        )
    }

    private fun onTeachersClick(it: View) {
        showTeacherPicker()
    }

    /**
     * navigate throws when the current destination has no such action, for example after a fast
     * double tap has already left this screen. The exception is logged instead of crashing.
     */
    private fun navigateToRepeat(it: View) {
        try {
            findNavController().navigate(R.id.action_lessonGeneralCommitFragment_to_lessonRepeatFragment)
        } catch (e: Exception) {
            Log.e("LessonCommitFrag", "Could not navigate from general to repeat", e)
        }
    }

    private fun navigateToOccurrence(it: View) {
        try {
            findNavController().navigate(R.id.action_lessonGeneralCommitFragment_to_lessonOccurrenceFragment)
        } catch (e: Exception) {
            Log.e("LessonCommitFrag", "Could not navigate from general to occurrence", e)
        }
    }

    /**
     * Opens the same occurrence destination as btAddMultiple. This button is only visible when
     * there is more than one occurrence.
     */
    private fun navigateToOccurrenceFromFab(it: View) {
        try {
            findNavController().navigate(R.id.action_lessonGeneralCommitFragment_to_lessonOccurrenceFragment)
        } catch (e: Exception) {
            Log.e("LessonCommitFrag", "Could not navigate from general to occurrence", e)
        }
    }

    /**
     * Hides the subject error because switching mode makes the previous error no longer apply.
     */
    private fun onAllDayChanged(buttonView: CompoundButton, isChecked: Boolean) {
        viewModel.setLoading(isChecked)
        binding.subjectError.visibility = View.GONE
    }

    /**
     * Returns true to consume the long press, so no click is delivered after the subject is
     * cleared.
     */
    private fun onSubjectLongClick(it: View): Boolean {
        viewModel.clearSubject()
        return true
    }

    private fun onScrollChanged(v: NestedScrollView, scrollY: Int) {
        saveScrollPosition(scrollY)
    }

    /**
     * Does nothing until a timetable has loaded. Labels cover periods 1 through periodCount. The
     * callback gets the one-based period, so the first item (index 0) passes 1.
     */
    private fun showPeriodPicker(title: Int?, callback: (Int) -> Unit) {
        val timetable = timetable ?: return
        val periodCount = timetable.numberOfPeriods
        val periodValues = ArrayList<String>()
        for (i in 1..periodCount) {
            // Each label is built by TimeFormatAndTime from PERIOD granularity and the period
            // number i. A label that formats to null is left out of the list.
            val durationFormatter = TimeFormatAndTime(Timetable.Granularity.PERIOD, null, i)
            val labelFormatted = durationFormatter.format(requireContext(), locale)
            if (labelFormatted != null) {
                periodValues += labelFormatted
            }
        }

        // With waitForPositiveButton false, tapping an item fires the callback immediately and
        // closes the list.
        val dialog = MaterialDialog(requireContext(), getDialogBehavior(activity))
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.title(res = title)
        dialog.negativeButton(res = R.string.attendance_limits_cancel)
        dialog.listItems(items = periodValues, waitForPositiveButton = false) { _, index, _ ->
            callback.invoke(index + 1)
        }
        dialog.show()
    }

    private fun showTeacherPicker() {
        val behavior = getDialogBehavior(activity)
        val context = requireContext()
        // Bottom sheets are recreated with the default layout mode for this dialog
        val dialogBehavior = if (behavior is BottomSheet) BottomSheet() else behavior
        // A null teacher list opens the picker with nothing preselected. The confirmed selection
        // replaces the whole list through setTeachers.
        val selectedTeachers = viewModel.lessonTeachers.value ?: ArrayList()
        TeacherPickerDialogs.createTeacherDialog(context, teachers, selectedTeachers, dialogBehavior) { selected ->
            viewModel.setTeachers(selected)
        }.show()
    }

    /**
     * timeMinutes counts minutes since midnight. For example, 615 gives floor(10.25) = 10 hours
     * and 615 % 60 = 15 minutes, so the picker opens at 10:15. When timeMinutes is null, hour and
     * minute stay as clearTime left them.
     */
    private fun showTimePicker(timeMinutes: Long?, callback: (Long) -> Unit) {
        val cal = Calendar.getInstance()
        cal.clearTime()
        if (timeMinutes != null) {
            cal.set(Calendar.HOUR_OF_DAY, floor(timeMinutes / 60.0).toInt())
            cal.set(Calendar.MINUTE, (timeMinutes % 60).toInt())
        }

        // The 24-hour or 12-hour clock comes from DateUtils when a context is attached, and
        // 12-hour is used otherwise.
        val clockFormat = context?.let { DateUtils.timeFormat(it) } ?: TimeFormat.CLOCK_12H

        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(clockFormat)
            .setHour(cal.get(Calendar.HOUR_OF_DAY))
            .setMinute(cal.get(Calendar.MINUTE))
            .build()

        // Runs only on OK. It converts back to minutes, so choosing 14:30 passes 14 * 60 + 30 =
        // 870.
        picker.addOnPositiveButtonClickListener {
            callback(picker.hour * 60L + picker.minute)
        }
        picker.show(parentFragmentManager, "TimePickerFragment")
    }

    /**
     * PERIOD timetables pick a one-based period through setEndPeriod. Every other case, including
     * no timetable yet, opens the clock picker seeded with the current end time.
     */
    private fun onEndTimeClick(it: View) {
        if (timetable?.timeFormat == Timetable.Granularity.PERIOD) {
            showPeriodPicker(R.string.title_lesson_end_period) { viewModel.setEndPeriod(it) }
        } else {
            showTimePicker(viewModel.occurrenceEndTime.value) { viewModel.setTimeEnd(it) }
        }
    }

    /**
     * The sheet receives the subject list as it stands at the moment of the tap.
     */
    private fun onSubjectClick(it: View) {
        val dialog = SubjectPickerBottomSheetDialogFragment()
        dialog.updateState(subjects)
        dialog.show(childFragmentManager, SubjectPickerBottomSheetDialogFragment::class.simpleName)
    }

    /**
     * Lists one entry per week, indexed from 0. A blank custom name is replaced by a formatted
     * week number. For example, two weeks named "" and "B" show a generated label and then "B".
     * The chosen index goes straight to setWeekIndex.
     */
    private fun onWeekClick(it: View) {
        val timetable = viewModel.timetable.value ?: return

        val weekCount = timetable.numberOfWeeks
        val weekOptions = (0 until weekCount).map { index ->
            val option = timetable.weekNamesByIndexOfWeek[index]
            if (option.isNullOrBlank()) {
                LessonTimeFormatter.formatWeekNumber(it.context, index, timetable.numberOfWeeks)
            } else {
                option
            }
        }

        val dialog = MaterialDialog(requireContext(), getDialogBehavior(activity))
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.title(text = getString(R.string.message_select_lesson_start))
        dialog.listItems(items = weekOptions, waitForPositiveButton = false) { _, index, _ ->
            viewModel.setWeekIndex(index)
        }
        dialog.show()
    }

    private fun onColorClick(it: View) {
        showIntegerDialog(viewModel.color.value)
    }

    /**
     * Opens on the first occurrence's date, or today if there is none. The picker returns
     * UTC-midnight milliseconds, which are read back at UTC so the chosen calendar day is kept
     * whatever the device time zone.
     */
    private fun onDateClick(it: View) {
        val occurrence = viewModel.firstOccurrence.value
        val date = occurrence?.date ?: LocalDate.now()

        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(DateUtils.toMillis(date))
            .build()

        picker.addOnPositiveButtonClickListener {
            viewModel.setDate(Instant.ofEpochMilli(it).atOffset(ZoneOffset.UTC).toLocalDate())
        }
        picker.show(parentFragmentManager, "DatePickerFragment")
    }

    /**
     * Shift timetables list rotation days from 0 to shiftNumberOfDays - 1 and store the index.
     * Either way, the method returns before the weekday list is built.
     */
    private fun onDayClick(it: View) {
        if (timetable?.scheduling == Timetable.TimetableType.SHIFT) {
            val timetable = this.timetable
            if (timetable != null) {
                val lessonsCount = timetable.shiftNumberOfDays
                val dialog = MaterialDialog(requireContext(), getDialogBehavior(activity))
                dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
                dialog.title(res = R.string.label_lesson)
                val items = (0 until lessonsCount).map { index ->
                    getString(
                        R.string.label_lesson_number,
                        LessonTimeFormatter.formatRotationLabel(index, dialog.context)
                    )
                }
                dialog.listItems(items = items, waitForPositiveButton = false) { _, index, _ ->
                    viewModel.setDayIndex(index)
                }
                dialog.show()
            }
            return
        }

        // DayOfWeek.entries runs Monday to Sunday, so the item index maps directly into values.
        // with(day) moves within today's Monday-based week: on a Thursday, choosing Monday gives
        // the date three days earlier.
        val values = DayOfWeek.entries.toTypedArray()
        val items = values.map { capitalize(it.getDisplayName(TextStyle.FULL, locale)) }
        val dialog = MaterialDialog(requireContext(), getDialogBehavior(activity))
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.title(res = R.string.label_day)
        dialog.listItems(items = items, waitForPositiveButton = false) { _, index, _ ->
            viewModel.selectDate(LocalDate.now().with(values[index]))
        }
        dialog.show()
    }

    /**
     * Mirrors onEndTimeClick for the start, using setStartPeriod or setTimeStart.
     */
    private fun onStartTimeClick(it: View) {
        if (timetable?.timeFormat == Timetable.Granularity.PERIOD) {
            showPeriodPicker(R.string.title_lesson_start_period) { viewModel.setStartPeriod(it) }
        } else {
            showTimePicker(viewModel.occurrenceStartTime.value) { viewModel.setTimeStart(it) }
        }
    }

    /**
     * Collects every failure before returning, so all relevant error labels become visible at once
     * while the toast shows only the first message. Here isLoading true means a subject is
     * required, and false means a typed name is required.
     */
    private suspend fun saveLesson(actionCode: Int, shouldFinish: Boolean) {
        val errorMessages = ArrayList<Int>()

        val allDay = viewModel.isLoading.value == true
        val timetable = this.timetable
        if (timetable == null) {
            errorMessages.add(R.string.message_generic_error)
        }

        if (timetable?.timeFormat == null) {
            errorMessages.add(R.string.message_generic_error)
        }

        val subject = viewModel.selectedSubject.value
        if (allDay && subject == null) {
            binding.subjectError.visibility = View.VISIBLE
            errorMessages.add(R.string.message_lesson_field_empty)
        }

        val name = binding.etName.text.toString()
        if (!allDay && name.isBlank()) {
            binding.subjectError.visibility = View.VISIBLE
            errorMessages.add(R.string.message_lesson_field_empty)
        }

        // Work on copies; weekly timetables never keep a negative week index
        val lessonOccurrences = viewModel.occurrences.asFlow().first()?.map { occurrence ->
            val copy = LessonOccurrence(occurrence)
            if (timetable?.scheduling == Timetable.TimetableType.WEEKLY) {
                // For example, a week index of -1 is stored as 0; non-weekly timetables keep the
                // value unchanged.
                copy.indexOfWeek = copy.indexOfWeek.coerceAtLeast(0)
            }
            copy
        } ?: emptyList()

        if (lessonOccurrences.isEmpty()) {
            binding.occurrencesError.visibility = View.VISIBLE
            errorMessages.add(R.string.message_lesson_field_empty)
        }

        // Every copied occurrence must pass isValid against the timetable.
        if (timetable != null && lessonOccurrences.any { !it.isValid(timetable) }) {
            binding.occurrencesError.visibility = View.VISIBLE
            errorMessages.add(R.string.message_lesson_field_empty)
        }

        // Only the first occurrence is checked by validate, and its issue is mapped to the time
        // error label. No issue, or no timetable or occurrence, falls through to else.
        val firstOccurrence = lessonOccurrences.firstOrNull()
        val occurrenceIssue = if (timetable != null && firstOccurrence != null) {
            firstOccurrence.validate(timetable)
        } else {
            null
        }
        when (occurrenceIssue) {
            LessonOccurrence.OccurrenceIssue.START_MISSING,
            LessonOccurrence.OccurrenceIssue.END_MISSING -> {
                binding.timeError.visibility = View.VISIBLE
                errorMessages.add(R.string.message_lesson_field_empty)
            }

            LessonOccurrence.OccurrenceIssue.START_OUT_OF_BOUNDS,
            LessonOccurrence.OccurrenceIssue.END_OUT_OF_BOUNDS -> {
                binding.timeError.visibility = View.VISIBLE
                errorMessages.add(R.string.message_generic_error)
            }

            LessonOccurrence.OccurrenceIssue.END_BEFORE_START -> {
                binding.timeError.visibility = View.VISIBLE
                errorMessages.add(R.string.message_lesson_end_before_start)
            }

            else -> Unit
        }

        // Shows messages in the order they were added. For example, a missing timetable together
        // with a blank name shows message_generic_error.
        if (errorMessages.isNotEmpty()) {
            Toast.makeText(requireContext(), errorMessages[0], Toast.LENGTH_SHORT).show()
            return
        }

        // A fresh random UUID is generated on every save.
        val id = UUID.randomUUID().toString()
        // Exactly one of subject or name is filled: subject mode keeps the subject and nulls the
        // name, and name mode does the opposite.
        val lessonSubject = if (allDay) subject else null
        val lessonName = if (allDay) null else name
        val color = viewModel.color.value
        val note = binding.etNote.text.toString()
        val room = binding.etRoom.text.toString()

        val lesson = Lesson(
            id,
            null,
            lessonSubject,
            lessonName,
            color,
            room,
            note,
            emptyList(),
            null,
            LocalDateTime.now()
        )

        // Code 1 (the host's action for an existing lesson) updates; any other code inserts.
        val success = if (actionCode == 1) {
            viewModel.updateLesson(lesson)
        } else {
            viewModel.addLesson(lesson)
        }

        // On failure the toast appears and the form stays open with its input intact.
        if (!success) {
            Toast.makeText(activity, R.string.message_lesson_save_failed, Toast.LENGTH_SHORT).show()
            return
        }

        // On success the app state is reinitialised first. Then the fragment three parents up is
        // dismissed only if it is a DialogFragment (otherwise the as? gives null and nothing
        // happens), and finally the activity finishes if requested.
        initApplicationState()
        (parentFragment?.parentFragment?.parentFragment as? DialogFragment)?.dismiss()
        if (shouldFinish) {
            activity?.finish()
        }
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are registered again by the next onCreateView.
     */
    private fun observeViewModel() {
        viewModel.subjects.observe(viewLifecycleOwner) { subjects ->
            this.subjects = subjects.toList()
        }

        viewModel.plannerTeachers.observe(viewLifecycleOwner) { teachers ->
            this.teachers = teachers.toList()
        }

        // Each emission replaces the field's whole content, including text already typed.
        viewModel.lessonName.observe(viewLifecycleOwner) { name ->
            binding.etName.setText(name)
        }

        viewModel.note.observe(viewLifecycleOwner) { note ->
            binding.etNote.setText(note)
        }

        viewModel.location.observe(viewLifecycleOwner) { room ->
            binding.etRoom.setText(room)
        }

        // Ignores null states. A recurring state without a pattern shows the weekday button
        // instead of the date button. The week button appears only when that recurring state is
        // also weekly with more than one week.
        viewModel.timetableRecurrence.observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            timetable = state.timetable

            val repeat = state.isRecurring
            val recurringPattern = state.pattern

            if (repeat && recurringPattern == null) {
                binding.btnWeekday.visibility = View.VISIBLE
                binding.btnDate.visibility = View.GONE
            } else {
                binding.btnWeekday.visibility = View.GONE
                binding.btnDate.visibility = View.VISIBLE
            }

            binding.btnWeek.visibility =
                if (repeat && recurringPattern == null && state.timetable.scheduling == Timetable.TimetableType.WEEKLY && state.timetable.numberOfWeeks > 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // Not recurring shows "only once". Otherwise the pattern's own description is used,
            // and without a pattern the text depends on scheduling: a weekly timetable with 2
            // weeks formats the week-number message with 2.
            binding.tvRepeat.text = if (!repeat) {
                getString(R.string.label_only_once)
            } else {
                recurringPattern?.getDescription(requireContext()) ?: when (state.timetable.scheduling) {
                    Timetable.TimetableType.WEEKLY -> MessageFormat.format(
                        getString(R.string.label_occurrence_week_number_format),
                        state.timetable.numberOfWeeks
                    )

                    Timetable.TimetableType.SHIFT -> {
                        // This when covers the NUMBERED and LETTERED schedules.
                        val id = when (shiftSchedule) {
                            AppPreferences.RotationSchedule.NUMBERED -> R.string.label_lesson_numbered
                            AppPreferences.RotationSchedule.LETTERED -> R.string.label_lesson_letter
                        }
                        getString(id)
                    }
                }
            }

            // For collaborative timetables the teachers button is hidden and the room button uses
            // the error-tinted background.
            binding.btnTeachers.visibility =
                if (state.timetable is CollaborativeTimetable) View.GONE else View.VISIBLE
            binding.btnRoom.setBackgroundResource(
                if (state.timetable is CollaborativeTimetable) R.drawable.background_rectangle_rounded_error_alpha15 else R.drawable.background_rectangle_rounded_inverse_alpha15
            )
        }

        // True puts the form in subject mode: the name field and color button are hidden, the
        // chevron and color hint are shown, and btSubject opens the subject picker. False reverses
        // all of this and detaches the click listener.
        viewModel.isLoading.observe(viewLifecycleOwner) { allDay ->
            binding.switchSubject.isChecked = allDay

            val subjectName = if (allDay) viewModel.selectedSubject.value?.name ?: "" else ""
            binding.tvSubject.text = subjectName

            binding.etName.visibility = if (allDay) View.GONE else View.VISIBLE
            binding.subjectChevron.visibility = if (allDay) View.VISIBLE else View.INVISIBLE

            binding.btnColor.visibility = if (allDay) View.GONE else View.VISIBLE
            binding.subjectColorHint.visibility = if (allDay) View.VISIBLE else View.GONE

            binding.btSubject.setOnClickListener(if (allDay) subjectClickListener else null)
        }

        // Updates the label only in subject mode, so a subject emitted in name mode leaves the
        // cleared label alone.
        viewModel.selectedSubject.observe(viewLifecycleOwner) { subject ->
            if (viewModel.isLoading.value == true) {
                val subjectName = subject?.name ?: ""
                binding.tvSubject.text = subjectName
                binding.subjectError.visibility = View.GONE
            }
        }

        // A formatter that yields null leaves the placeholder start label in place; the end-time
        // observer below does the same.
        viewModel.startTimeFormatter.observe(viewLifecycleOwner) { formatter ->
            val startTime = formatter.format(requireContext(), locale)
            binding.tvStartTime.text = startTime ?: getString(R.string.label_start_time)
        }

        viewModel.endTimeFormatter.observe(viewLifecycleOwner) { formatter ->
            val endTime = formatter.format(requireContext(), locale)
            binding.tvEndTime.text = endTime ?: getString(R.string.label_end_time)
        }

        // Shift timetables show the rotation day when indexOfDay is 0 or more, and never a week.
        // Weekly ones show the full day name and the week label, built as in onWeekClick. Any
        // other scheduling, or no state, shows placeholders, and the date label always follows the
        // occurrence date.
        viewModel.timetableAndOccurrence.observe(viewLifecycleOwner) { state ->
            val timetableForOccurrence = state?.timetable
            val occurrence = state?.occurrence

            when (timetableForOccurrence?.scheduling) {
                Timetable.TimetableType.SHIFT -> {
                    val shiftDay = occurrence?.indexOfDay
                    binding.tvDay.text = if (shiftDay != null && shiftDay >= 0) {
                        getString(
                            R.string.label_lesson_number,
                            LessonTimeFormatter.formatRotationLabel(shiftDay, requireContext())
                        )
                    } else {
                        getString(R.string.label_duration_no_time)
                    }
                    binding.tvWeek.text = getString(R.string.label_duration_no_time)
                }

                Timetable.TimetableType.WEEKLY -> {
                    val day = occurrence?.date
                    binding.tvDay.text = if (day != null) {
                        capitalize(dayFormat.format(day))
                    } else {
                        getString(R.string.label_duration_no_time)
                    }

                    val week = occurrence?.indexOfWeek
                    val weekName = if (timetableForOccurrence != null && week != null && week >= 0) {
                        val option = timetableForOccurrence.weekNamesByIndexOfWeek[week]
                        if (option.isNullOrBlank()) {
                            LessonTimeFormatter.formatWeekNumber(
                                requireContext(),
                                week,
                                timetableForOccurrence.numberOfWeeks
                            )
                        } else {
                            option
                        }
                    } else {
                        null
                    }
                    binding.tvWeek.text = weekName ?: getString(R.string.label_duration_no_time)
                }

                else -> {
                    binding.tvDay.text = getString(R.string.label_duration_no_time)
                    binding.tvWeek.text = getString(R.string.label_duration_no_time)
                }
            }

            val date = occurrence?.date
            binding.tvDate.text = date?.let { dateFormatMedium.format(it) }
                ?: getString(R.string.label_duration_no_time)
        }

        // Summarises all occurrences. The count is the raw size, while the labels are
        // de-duplicated and joined with ", ". In an English locale, visits on Monday, Monday and
        // Wednesday read "Mon, Wed" with a count of 3.
        viewModel.timetableAndOccurrences.observe(viewLifecycleOwner) { state ->
            val timetableForOccurrences = state.timetable
            val visits = state.occurrences ?: emptyList()

            binding.tvOccurrencesCount.text = visits.size.toString()

            val visitsList = StringBuilder()
            visits.map { visit ->
                when (timetableForOccurrences?.scheduling) {
                    Timetable.TimetableType.SHIFT -> {
                        val index = visit.indexOfDay
                        // A negative rotation index yields null and is dropped by filterNotNull.
                        if (index >= 0) getString(
                            R.string.label_lesson_number,
                            LessonTimeFormatter.formatRotationLabel(index, requireContext())
                        ) else null
                    }

                    else -> capitalize(dayShortFormat.format(visit.date))
                }
            }.filterNotNull().distinct().forEach { text ->
                if (visitsList.isNotEmpty()) {
                    visitsList.append(", ")
                }
                visitsList.append(text)
            }

            binding.tvOccurrences.text = visitsList.toString()
            binding.tvOccurrences.visibility = if (visitsList.isEmpty()) View.GONE else View.VISIBLE

            // With at most one occurrence, the single-occurrence controls are shown and the
            // occurrences button is hidden; with more, it is the other way round.
            binding.singleOccurrenceGroup.visibility = if (visits.size > 1) View.GONE else View.VISIBLE
            binding.btOccurrences.visibility = if (visits.size <= 1) View.GONE else View.VISIBLE
        }

        // A null list leaves the text empty. Otherwise the full names are joined with ", ".
        viewModel.lessonTeachers.observe(viewLifecycleOwner) { teachers ->
            val teachersList = StringBuilder()
            teachers?.forEach { teacher ->
                if (teachersList.isNotEmpty()) {
                    teachersList.append(", ")
                }
                teachersList.append(teacher.fullName)
            }
            binding.tvTeachers.text = teachersList.toString()
        }

        // A null color is drawn as dark gray.
        viewModel.color.observe(viewLifecycleOwner) { color ->
            binding.colorIndicator.background = CircleBackgroundDrawable(color ?: Color.DKGRAY)
        }
    }
}
