/*
 * Converts java.time values to and from ISO-8601 text, with null passing through in both
 * directions.
 */
package app.data

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

object DateTimes {
    fun formatDateTime(value: LocalDateTime?): String? = value?.toString()

    fun formatDate(value: LocalDate?): String? = value?.toString()

    fun formatTime(value: LocalTime?): String? = value?.toString()

    /**
     * A null or malformed string makes parse throw, and the catch turns every such failure into
     * null, so callers cannot tell the two cases apart.
     */
    fun parseDate(value: String?): LocalDate? = try {
        LocalDate.parse(value)
    } catch (_: Exception) {
        null
    }

    fun parseDateTime(value: String?): LocalDateTime? = try {
        LocalDateTime.parse(value)
    } catch (_: Exception) {
        null
    }

    fun parseTime(value: String?): LocalTime? = try {
        LocalTime.parse(value)
    } catch (_: Exception) {
        null
    }

    /**
     * This extension compiles to the same JVM signature as the member parseDate(String?), so it
     * needs its own JVM name; the next two extensions need one for the same reason.
     */
    @JvmName("parseDateText")
    fun String?.parseDate(): LocalDate? = parseDate(this)

    @JvmName("parseDateTimeText")
    fun String?.parseDateTime(): LocalDateTime? = parseDateTime(this)

    @JvmName("formatDateValue")
    fun LocalDate?.formatDate(): String? = formatDate(this)

    fun LocalDateTime?.format(): String? = formatDateTime(this)
}
