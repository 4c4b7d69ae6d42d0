package app.reminder.ui

import app.data.DateTimes
import app.databinding.DateTimePickerBinding
import app.dialog.SheetDialog
import app.livedata.DateFormatters
import app.livedata.clearTime
import app.livedata.toMinuteOfDay
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import java.util.Calendar
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.launch
import view.extensions.DateUtils
import view.extensions.StringUtils
import view.extensions.setBackgroundTintColor
import view.extensions.setBottomMargin
import view.extensions.setPaddingBottom

class DateTimePickerFragment : SheetDialog() {

    private var binding: DateTimePickerBinding? = null
    private val viewModel: DateTimePickerViewModel by activityViewModels()

    private lateinit var locale: Locale
    private lateinit var dateFormat: DateTimeFormatter
    private lateinit var dateNoYearFormat: DateTimeFormatter
    private lateinit var timeFormatter: DateTimeFormatter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locale = MyApplication.getLocale(requireContext())
        timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        dateFormat = DateFormatters.getDayMonthYearFormatter(locale)
        dateNoYearFormat = DateFormatters.getDayMonthFormatter(locale)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)
        val root = requireBinding().root

        // Apply sheet background color
        requireBinding().card.apply {
            setCardBackgroundColor(backgroundColor())
            setStrokeColor(backgroundColor())
        }

        // Set click listeners
        requireBinding().dateClickArea.setOnClickListener(::onDateClick)
        requireBinding().timeClickArea.setOnClickListener(::onTimeClick)
        requireBinding().fab.setOnClickListener(::onSaveClick)

        // Apply window insets
        val basePaddingBottom = requireBinding().scrollView.paddingBottom
        val baseSaveBottomMargin = (requireBinding().fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
            ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            onApplyWindowInsets(basePaddingBottom, baseSaveBottomMargin, view, insets)
        }

        applyButtonTints()
        startCollectingState()

        return root
    }

    private fun applyButtonTints() {
        requireBinding().btnDate.setBackgroundTintColor(backgroundColor())
        requireBinding().btnTime.setBackgroundTintColor(backgroundColor())
    }

    private fun requireBinding(): DateTimePickerBinding = binding!!
    private fun requireViewModel(): DateTimePickerViewModel = viewModel

    private fun onDateClick(view: View) {
        showDatePicker(requireViewModel().date.value)
    }

    private fun onTimeClick(view: View) {
        showTimePicker(requireViewModel().time.value)
    }

    private fun onSaveClick(view: View) {
        val date = requireViewModel().date.value ?: return
        val time = requireViewModel().time.value ?: return
        val dateTime = LocalDateTime.of(date, time)

        activity?.supportFragmentManager?.setFragmentResult(
            RESULT_KEY_DATE_TIME_PICKED,
            bundleOf(
                ARG_DATE_TIME to DateTimes.formatDateTime(dateTime)
            )
        )
        dismiss()
    }

    private fun onApplyWindowInsets(
        basePaddingBottom: Int,
        baseSaveBottomMargin: Int,
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

        // Apply bottom inset to scroll view
        requireBinding().scrollView.setPaddingBottom(basePaddingBottom + bottomInset)

        // Apply bottom inset to save button
        (requireBinding().fab.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            setBottomMargin(baseSaveBottomMargin + bottomInset)
        }

        return insets
    }

    private fun showDatePicker(initialDate: LocalDate?) {
        val pickerBuilder = MaterialDatePicker.Builder.datePicker()

        val selectedDate = initialDate ?: LocalDate.now()
        pickerBuilder.setSelection(DateUtils.toMillis(selectedDate))

        val picker = pickerBuilder.build()

        picker.addOnPositiveButtonClickListener { timeInMillis ->
            val calendar = DateUtils.utcCalendar()
            calendar.timeInMillis = timeInMillis
            requireViewModel().date.value = DateUtils.toLocalDate(calendar)
        }
        picker.show(childFragmentManager, "DatePickerFragment")
    }

    private fun showTimePicker(initialTime: LocalTime?) {
        val calendar = Calendar.getInstance()
        calendar.clearTime()
        if (initialTime != null) {
            val minuteOfDay = initialTime.toMinuteOfDay()
            calendar.set(Calendar.HOUR_OF_DAY, floor(minuteOfDay / 60.0).toInt())
            calendar.set(Calendar.MINUTE, minuteOfDay % 60)
        }

        val pickerBuilder = MaterialTimePicker.Builder()

        val requireContext = context
        val themeResId = requireContext?.let {
            DateUtils.timeFormat(it)
        } ?: 0

        pickerBuilder.setTimeFormat(themeResId)
        pickerBuilder.setHour(calendar[Calendar.HOUR_OF_DAY])
        pickerBuilder.setMinute(calendar[Calendar.MINUTE])

        val picker = pickerBuilder.build()

        picker.addOnPositiveButtonClickListener { view -> onTimePicked(picker, view) }
        picker.show(childFragmentManager, "TimePickerFragment")
    }

    private fun onTimePicked(picker: MaterialTimePicker, view: View) {
        requireViewModel().time.value = LocalTime.of(
            picker.hour, // hours
            picker.minute // minute
        )
    }

    private fun startCollectingState() =
        lifecycleScope.launch {
            this@DateTimePickerFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    requireViewModel().date.collect { date ->
                        updateDateLabel(date)
                    }
                }
                launch {
                    requireViewModel().time.collect { time ->
                        updateTimeLabel(time)
                    }
                }
            }
        }

    private fun updateDateLabel(date: LocalDate) {
        val isTodaysYear = date.year == LocalDate.now().year

        val dateString = StringUtils.capitalize((if (isTodaysYear) dateNoYearFormat else dateFormat).format(date))
        requireBinding().textDate.text = dateString
    }

    private fun updateTimeLabel(time: LocalTime) {
        val timeString = StringUtils.capitalize(timeFormatter.format(time))
        requireBinding().textTime.text = timeString
    }

    fun setDate(date: LocalDate) {
        lifecycleScope.launchWhenCreated {
            requireViewModel().date.value = date
        }
    }

    fun setTime(time: LocalTime) {
        lifecycleScope.launchWhenCreated {
            requireViewModel().time.value = time
        }
    }

    companion object {
        const val RESULT_KEY_DATE_TIME_PICKED = "ReminderDateTimePickerDialog_result"
        const val ARG_DATE_TIME = "date_time"
    }
}
