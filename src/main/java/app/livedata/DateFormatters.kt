package app.livedata

import java.time.format.DateTimeFormatter
import java.util.Locale

object DateFormatters {

    /**
     * Format a date as "Mon, 20 May"
     */
    fun getDayMonthFormatter(locale: Locale): DateTimeFormatter =
            DateTimeFormatter.ofPattern("EEE, d MMMM", locale)

    /**
     * Format a date as "Mon, 20 May 2019"
     */
    fun getDayMonthYearFormatter(locale: Locale): DateTimeFormatter =
            DateTimeFormatter.ofPattern("EEE, d MMMM yyyy", locale)
}
