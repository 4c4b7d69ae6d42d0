/*
 * Pairs today's date with the selected date; either may be null.
 */
package agenda

import java.time.LocalDate

data class CombinedTodayAndSelectedDate(
    val today: LocalDate?,
    val selectedDate: LocalDate?
)
