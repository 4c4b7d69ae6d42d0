package view.extensions

import android.content.Context
import android.text.format.DateFormat
import com.google.android.material.timepicker.TimeFormat
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone

/** Date conversions for Material's pickers, which work in UTC milliseconds. */
object DateUtils {
    /** The UTC midnight of [date] in epoch milliseconds, the selection a date picker expects. */
    @JvmStatic
    fun toMillis(date: LocalDate): Long = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    /** A calendar in UTC, to read a date picker's selection. */
    @JvmStatic
    fun utcCalendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

    /** The calendar's date fields, in the calendar's own time zone. */
    @JvmStatic
    fun toLocalDate(calendar: Calendar): LocalDate =
        LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

    /** The time picker's clock, following the device's 12/24-hour setting. */
    @JvmStatic
    fun timeFormat(context: Context): Int =
        if (DateFormat.is24HourFormat(context)) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H
}
