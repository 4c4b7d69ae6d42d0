/*
 * Models the two week starts and derives each one's first and last weekday. It also supplies
 * adjusters that move a date back to the week's start or forward to its end.
 */
package app.livedata

import java.time.DayOfWeek
import java.time.temporal.TemporalAdjuster
import java.time.temporal.TemporalAdjusters
import java.time.temporal.WeekFields
import java.util.Locale

enum class WeekStart {
    MONDAY,
    SUNDAY
    ;

    val firstDayOfWeek: DayOfWeek
        get() = when (this) {
            // The US week starts on Sunday and the Italian week on Monday.
            SUNDAY -> WeekFields.of(Locale.US).firstDayOfWeek
            else -> WeekFields.of(Locale.ITALY).firstDayOfWeek
        }

    val previousOrSameAdjuster: TemporalAdjuster get() = TemporalAdjusters.previousOrSame(firstDayOfWeek)

    /**
     * plus wraps around the week, so Monday gives Sunday and Sunday gives Saturday.
     */
    val lastDayOfWeek: DayOfWeek get() = firstDayOfWeek.plus(6)

    val nextOrSameAdjuster: TemporalAdjuster get() = TemporalAdjusters.nextOrSame(lastDayOfWeek)

    companion object {

        fun fromLocale(locale: Locale?): WeekStart {
            if (locale == null) return MONDAY

            // A null locale or any non-US country yields MONDAY.
            return if (locale.country == "US") SUNDAY else MONDAY
        }
    }
}
