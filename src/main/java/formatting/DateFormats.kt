package formatting

import java.time.format.DateTimeFormatter

/** Date formats of the agenda rows: a date in this year, a date in another year, the weekday. */
object DateFormats {

    fun sameYear(): DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM")

    fun otherYear(): DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy")

    fun day(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE")
}
