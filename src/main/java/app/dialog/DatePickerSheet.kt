/*
 * Shows a bottom sheet with quick picks for today, tomorrow and a week ahead, plus a button that
 * opens a full calendar picker. The chosen date, formatted by DateTimes, is posted as fragment
 * result "DatePickerBottomSheetDialog_result" under key "date". Callers pass a title and a
 * starting calendar date through setText and setDate; these go to the view model and are read back
 * in bindViews. The binding is inflated in onCreateDialog rather than onCreateView, and cleared in
 * onDestroyView.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.data.DateTimes
import app.databinding.DatePickerSheetBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.MaterialDatePicker
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import view.extensions.DateUtils
import view.extensions.DimensionUtil
import view.extensions.StringUtils
import view.extensions.setPaddingBottom
import zalbevik.android.gradehelper.R

class DatePickerSheet : SheetDialog() {
    private val viewModel: DatePickerViewModel by viewModels()

    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var dateFormat: DateTimeFormatter

    private var _binding: DatePickerSheetBinding? = null
    /**
     * Valid only after onCreateDialog inflates it and before onDestroyView clears it; any other access throws.
     */
    private val binding get() = _binding!!

    fun setDate(date: LocalDate?): Job {
        // launchWhenCreated holds the call until the lifecycle reaches CREATED, so it may be made
        // right after construction; the returned Job lets the caller cancel it.
        return lifecycleScope.launchWhenCreated {
            viewModel.setDate(date)
        }
    }

    fun setText(text: String): Job {
        return lifecycleScope.launchWhenCreated {
            viewModel.setText(text)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pattern "EEE" gives the short weekday name in the app's locale, for example "Mon" for an
        // English Monday, and is used for the three quick-pick labels.
        dateFormat = DateTimeFormatter.ofPattern("EEE", MyApplication.getLocale(requireContext()))
    }

    override fun onStart() {
        super.onStart()
        // Width is the smaller of the screen width and 480dp in pixels; height fills the window.
        val width =
            resources.displayMetrics.widthPixels.coerceAtMost(DimensionUtil.dpToPx(480))
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        // Uses behavior assigned in onCreateDialog.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Does not call super.onCreateDialog, so SheetDialog's show listener is not installed
        // here; expansion is set in onStart instead.
        val dialog = BottomSheetDialog(requireContext(), theme)
        _binding = DatePickerSheetBinding.inflate(LayoutInflater.from(dialog.context))
        val v = binding.root
        dialog.setContentView(v)
        bindViews()
        binding.card.run {
            setCardBackgroundColor(strokeColor())
            strokeColor = strokeColor()
        }

        // The binding's root sits inside the bottom sheet container, so the behavior is taken from
        // its parent; skipCollapsed makes hiding go straight past the collapsed state.
        behavior = BottomSheetBehavior.from(v.parent as View)
        behavior.skipCollapsed = true

        // Captured once so that each insets dispatch sets padding from the same base instead of
        // adding up: a base of 16px with a 48px navigation bar gives 64px every time.
        val initialPaddingBottom = binding.container.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.container
        ) { view: View, insets: WindowInsetsCompat ->
            view.setPaddingBottom(initialPaddingBottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            insets
        }

        return dialog
    }

    private fun bindViews() {
        val todayDate = LocalDate.now()
        val tomorrowDate = todayDate.plusDays(1)
        val weekDate = todayDate.plusDays(7)

        binding.run {
            textTitle.text = viewModel.getText() ?: getString(R.string.select_date)

            textToday.text = StringUtils.capitalize(dateFormat.format(todayDate))

            textTomorrow.text = StringUtils.capitalize(dateFormat.format(tomorrowDate))

            textNextWeek.text = StringUtils.capitalize(dateFormat.format(weekDate))
        }

        binding.run {
            // Posts through the activity's fragment manager, so only listeners registered there
            // receive it; if the sheet has no activity, nothing is posted, but the sheet is still
            // dismissed.
            buttonToday.setOnClickListener { view: View ->
                activity?.supportFragmentManager?.setFragmentResult("DatePickerBottomSheetDialog_result", bundleOf("date" to DateTimes.formatDate(todayDate)))
                dismiss()
            }

            buttonTomorrow.setOnClickListener { view: View ->
                activity?.supportFragmentManager?.setFragmentResult("DatePickerBottomSheetDialog_result", bundleOf("date" to DateTimes.formatDate(tomorrowDate)))
                dismiss()
            }

            buttonNextWeek.setOnClickListener { view: View ->
                activity?.supportFragmentManager?.setFragmentResult("DatePickerBottomSheetDialog_result", bundleOf("date" to DateTimes.formatDate(weekDate)))
                dismiss()
            }

            buttonPickDate.setOnClickListener { view: View ->
                val initial = viewModel.getDate() ?: LocalDate.now()
                val picker = MaterialDatePicker.Builder.datePicker()
                    .setSelection(DateUtils.toMillis(initial))
                    .build()
                // The picker reports its selection as UTC milliseconds, so a UTC calendar turns it
                // back into the same calendar day before formatting.
                picker.addOnPositiveButtonClickListener { res ->
                    val calendar = DateUtils.utcCalendar()
                    calendar.timeInMillis = res

                    picker.activity?.supportFragmentManager?.setFragmentResult(
                        "DatePickerBottomSheetDialog_result", bundleOf(
                        "date" to DateTimes.formatDate(DateUtils.toLocalDate(calendar))
                    ))
                }
                picker.show(parentFragmentManager, "DatePickerFragment")
                // This sheet's dismiss() runs before a date is picked, so the picker's result is posted
                // through the picker's activity, not this sheet.
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object
}
