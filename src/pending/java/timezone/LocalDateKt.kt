/*
 * Converts between LocalDateTimeValue and LocalDate: one reads the date property, the other wraps
 * a LocalDate.
 */
package timezone

import java.time.LocalDate

fun LocalDateTimeValue.toLocalDate() = this.date
fun LocalDate.fromLocalDate() = LocalDateTimeValue(this)
