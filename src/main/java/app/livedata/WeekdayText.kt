package app.livedata

import android.content.Context
import android.text.format.DateFormat
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Clock text for a lesson time given in minutes from midnight, in the device's 12- or 24-hour style.
 */
object WeekdayText {
    fun getWeekdayName(context: Context, locale: Locale, minutes: Int): String {
        val m = Math.floorMod(minutes, 24 * 60)
        val pattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        return DateTimeFormatter.ofPattern(pattern, locale).format(LocalTime.of(m / 60, m % 60))
    }
}
