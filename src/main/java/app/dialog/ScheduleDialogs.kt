/*
 * Builds a dialog for picking a weekly time slot as a weekday plus a time of day, and reports the
 * result as a LocalDateTime through onPicked. A day spinner and a tappable time label are filled
 * in from a custom layout. Tapping the label opens a MaterialTimePicker whose confirmed time is
 * kept in a local variable shared with the Add button. Add validates both choices, then calls back
 * and dismisses.
 */
package app.dialog

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import zalbevik.android.gradehelper.R
import view.extensions.DateUtils
import app.livedata.ThemeUtils
import com.google.android.material.timepicker.MaterialTimePicker
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.TemporalAdjusters

object ScheduleDialogs {

    @JvmStatic
    fun createTimeSlotDialog(context: Context, behavior: DialogBehavior, fm: FragmentManager,  onPicked: ((LocalDateTime) -> Unit)?): MaterialDialog {
        // Same order as the day spinner entries
        val days = arrayOf(
            DayOfWeek.MONDAY,
            DayOfWeek.TUESDAY,
            DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY,
            DayOfWeek.FRIDAY,
            DayOfWeek.SATURDAY,
            DayOfWeek.SUNDAY
        )

        // Stays null until a time is confirmed in the picker, which is how Add detects that no
        // time was chosen yet.
        var pickedTime: LocalTime? = null
        val showPicker = View.OnClickListener { view ->
            val calendar = LocalTime.now()
            // Each opening starts at the current clock time, not at a previously picked time.
            val timePicker = MaterialTimePicker.Builder()
                .setTimeFormat(DateUtils.timeFormat(context))
                .setHour(calendar.hour)
                .setMinute(calendar.minute)
                .build()
            timePicker.addOnPositiveButtonClickListener {
                pickedTime = LocalTime.of(timePicker.hour, timePicker.minute)
                pickedTime?.let {
                    // The listener is attached to the time label, so the cast finds that TextView
                    // and the chosen time is shown there.
                    val valueView = (view as? TextView)
                    valueView?.apply {
                        text = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(pickedTime)
                    }
                    valueView?.setTextColor(ThemeUtils.resolveThemeAttribute(context, com.google.android.material.R.attr.colorOnSurface))
                }
            }
            timePicker.show(fm, "TimePickerFragment")
        }

        return MaterialDialog(context, behavior).apply {
            customView(R.layout.event_form_new_time_slot, null, false)
            cornerRadius(null, R.dimen.dialog_corner_radius)
            // Buttons don't close the dialog by themselves, so a failed check leaves it open; each
            // handler must dismiss explicitly.
            noAutoDismiss()
            title(R.string.time_slot, null)
            negativeButton(R.string.cancel, null) { it.dismiss() }
            positiveButton(R.string.add, null) { dialog ->
                val spinnerDay = dialog.findViewById<Spinner>(R.id.spinner_day)
                // getOrNull returns null for an unselected spinner (position -1) or a position
                // past the seven days.
                val day = days.getOrNull(spinnerDay.selectedItemPosition)
                if (day != null) {
                    val time = pickedTime
                    if (time != null) {
                        val refDate = LocalDate.MIN // January 1, Year -999999999
                        // The date only carries the weekday: nextOrSame moves from the reference
                        // date to the first date on or after it with that weekday, at most six
                        // days later, and keeps the picked time.
                        onPicked?.invoke(LocalDateTime.of(refDate, time).with(TemporalAdjusters.nextOrSame(day)))
                        dialog.dismiss()
                    } else {
                        Toast.makeText(context, R.string.error_select_time, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, R.string.message_error, Toast.LENGTH_SHORT).show()
                }
            }
            getCustomView().also { view ->
                val spinnerDay = view.findViewById<Spinner>(R.id.spinner_day)
                val textViewTime = view.findViewById<TextView>(R.id.text_view_time)
                val adapterDay = ArrayAdapter.createFromResource(
                    context,
                    R.array.days_of_week,
                    android.R.layout.simple_spinner_item
                )
                adapterDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerDay.adapter = adapterDay
                // Preselects the first entry (Monday) without animation, so a day is always chosen
                // unless the spinner is cleared.
                spinnerDay.setSelection(0, false)
                textViewTime.setOnClickListener(showPicker)
            }
        }
    }
}
