package app.livedata

import android.content.Context
import android.text.format.DateFormat
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.format.TextStyle
import java.time.format.DateTimeFormatter
import java.util.Locale
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * Clock text for a lesson time given in minutes from midnight, in the device's 12- or 24-hour style;
 * weekday numbers (java.util.Calendar's to ISO) and weekday names.
 */
object WeekdayText {
    fun formatMinuteOfDay(context: Context, locale: Locale, minutes: Int): String {
        val minuteOfDay = Math.floorMod(minutes, 24 * 60)
        val pattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        return DateTimeFormatter.ofPattern(pattern, locale).format(LocalTime.of(minuteOfDay / 60, minuteOfDay % 60))
    }

    /** Calendar.DAY_OF_WEEK (1 = Sunday .. 7 = Saturday) to the ISO number (1 = Monday .. 7 = Sunday). */
    @JvmStatic
    fun toIndex(calendarDayOfWeek: Int): Int = if (calendarDayOfWeek == 1) 7 else calendarDayOfWeek - 1

    /** Name of an ISO weekday (1 = Monday .. 7 = Sunday); any other number throws. */
    class WeekdayFormatter(day: Int) {
        private val dayOfWeek = DayOfWeek.of(day)

        enum class Style { SHORT }

        fun format(context: Context, style: Style): String = when (style) {
            Style.SHORT -> dayOfWeek.getDisplayName(TextStyle.SHORT, MyApplication.getLocale(context))
        }
    }
}
