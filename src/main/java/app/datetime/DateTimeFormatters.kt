package app.datetime

import java.time.format.DateTimeFormatter

/** Date patterns of the agenda's board page titles, in the default locale. */
object DateTimeFormatters {
    /** Weekday and day of month, e.g. "Wednesday 16". */
    fun dayOfMonth(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d")

    fun MMMM(): DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM")

    fun MMMMyyyy(): DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM yyyy")
}
