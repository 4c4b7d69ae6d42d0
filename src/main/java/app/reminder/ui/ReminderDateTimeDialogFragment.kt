/*
 * Shows a bottom sheet of reminder times: three presets computed when the dialog is built, plus a
 * custom option. onCreate prepares the formatters. onCreateDialog inflates the binding, fills the
 * rows and stores the sheet behavior. onStart then sizes the window and expands the sheet through
 * that behavior, so it relies on onCreateDialog having run first. A preset posts its formatted
 * time as a fragment result on the activity's fragment manager and closes the sheet, while the
 * custom option hands off to a date-time picker.
 */
package app.reminder.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.data.DateTimes
import app.databinding.ReminderDateTimeDialogBinding
import app.dialog.SheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import view.extensions.StringUtils.capitalize
import view.extensions.DimensionUtil.dpToPx
import view.extensions.setPaddingBottom

class ReminderDateTimeDialogFragment : SheetDialog() {

    /**
     * Set in onCreateDialog and cleared in onDestroyView, so binding throws if read outside that
     * span.
     */
    private var _binding: ReminderDateTimeDialogBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onCreateDialog from the sheet's parent view and read in onStart, so it must not
     * be used before the dialog is created.
     */
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var dayOfWeekFormatter: DateTimeFormatter
    private lateinit var timeFormatter: DateTimeFormatter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val locale = MyApplication.getLocale(requireContext())
        // The weekday uses the app's locale, while the time format below uses the default locale;
        // populateTimeOptions joins the two in each row.
        dayOfWeekFormatter = DateTimeFormatter.ofPattern("EEE").withLocale(locale)
        timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Width is the screen width capped at 480dp: a 1080px screen at density 3 has 480dp equal
        // to 1440px, so it uses its full width, while wider screens stop at 480dp.
        dialog?.window?.setLayout(
            resources.displayMetrics.widthPixels.coerceAtMost(
                dpToPx(480)
            ),
            MATCH_PARENT
        )
        // Opens the sheet fully each time the dialog starts.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Inflated with the dialog's context so the views take the dialog's theme.
        _binding = ReminderDateTimeDialogBinding.inflate(LayoutInflater.from(dialog.context))
        dialog.setContentView(binding.root)

        // Needs binding, so it has to follow the inflation above.
        populateTimeOptions()

        binding.card.run {
            setCardBackgroundColor(this@ReminderDateTimeDialogFragment.strokeColor())
            setStrokeColor(this@ReminderDateTimeDialogFragment.strokeColor())
        }

        // Fit to contents
        behavior = BottomSheetBehavior.from(binding.root.parent as View)
        behavior.isFitToContents = true

        // Handle paddings
        val paddingBottom = binding.contentLayout.paddingBottom
        // The original bottom padding is captured once, so each inset dispatch adds the system bar
        // height to that base instead of to the previous result; the insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout) { view, windowInset ->
            val systemBarInsets = windowInset.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPaddingBottom(paddingBottom + systemBarInsets.bottom)
            windowInset
        }

        return dialog
    }

    private fun populateTimeOptions() {
        val now = LocalDateTime.now()
        // Current hour plus three with minutes zeroed, e.g. 14:37 gives 17:00; from 21:00 on this
        // lands on the next day.
        val laterToday = now.withMinute(0).plusHours(3)
        // Both are at 09:00, one and seven days from now.
        val tomorrow = now.plusDays(1).withHour(9).withMinute(0)
        val nextWeek = now.plusDays(7).withHour(9).withMinute(0)

        binding.run {
            // Each row reads as the short weekday and localized short time joined by a comma, then
            // passed through capitalize.
            laterTodayText.text =
                capitalize(String.format("%s, %s", dayOfWeekFormatter.format(laterToday), timeFormatter.format(laterToday)))
            tomorrowText.text = capitalize(String.format("%s, %s", dayOfWeekFormatter.format(tomorrow), timeFormatter.format(tomorrow)))
            nextWeekText.text = capitalize(String.format("%s, %s", dayOfWeekFormatter.format(nextWeek), timeFormatter.format(nextWeek)))

            // Each listener captures the times computed above, so a row keeps the value it showed
            // when the sheet was built.
            laterTodayOption.setOnClickListener { view -> onLaterTodayClick(laterToday, view) }
            tomorrowOption.setOnClickListener { view -> onTomorrowClick(tomorrow, view) }
            nextWeekOption.setOnClickListener { view -> onNextWeekClick(nextWeek, view) }
            customTimeOption.setOnClickListener(::onCustomTimeClick)
        }
    }

    /**
     * Posts the time under the result key as the "date_time" entry on the activity's fragment
     * manager, where a listener registered for that key receives it, then closes the sheet.
     */
    private fun onLaterTodayClick(time: LocalDateTime, view: View) {
        activity?.supportFragmentManager?.apply {
            setFragmentResult(
                    "ReminderDateTimePickerDialog_result",
                    bundleOf("date_time" to DateTimes.formatDateTime(time))
            )
        }

        dismiss()
    }

    /**
     * Same result path as onLaterTodayClick, carrying the tomorrow time.
     */
    private fun onTomorrowClick(time: LocalDateTime, view: View) {
        activity?.supportFragmentManager?.apply {
            setFragmentResult(
                    "ReminderDateTimePickerDialog_result",
                    bundleOf("date_time" to DateTimes.formatDateTime(time))
            )
        }

        dismiss()
    }

    /**
     * Same result path as onLaterTodayClick, carrying the next-week time.
     */
    private fun onNextWeekClick(time: LocalDateTime, view: View) {
        activity?.supportFragmentManager?.apply {
            setFragmentResult(
                    "ReminderDateTimePickerDialog_result",
                    bundleOf("date_time" to DateTimes.formatDateTime(time))
            )
        }

        dismiss()
    }

    /**
     * Presets the picker to the next whole hour, e.g. 14:37 becomes 15:00 and 23:30 becomes 00:00
     * on the next date, shows it on this dialog's parent manager, then dismisses this sheet.
     */
    private fun onCustomTimeClick(view: View) {
        DateTimePickerFragment().apply {
            val time = LocalDateTime.now().plusHours(1).withMinute(0)
            setDate(time.toLocalDate())
            setTime(time.toLocalTime())
            show(this@ReminderDateTimeDialogFragment.parentFragmentManager, "DateAndTimePickerBottomSheetFragment")
        }

        dismiss()
    }
}
