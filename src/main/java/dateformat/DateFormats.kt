package dateformat

import app.datetime.DateTimeFormatters
import java.time.format.DateTimeFormatter

/** Written from AgendaWeekWidget's callers: its title (month and year) and its day strip (weekday, day number). */
object DateFormats {
    val monthYear: DateTimeFormatter = DateTimeFormatters.MMMMyyyy()

    val weekdayShort: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE")

    val dayOfMonth: DateTimeFormatter = DateTimeFormatter.ofPattern("d")
}
