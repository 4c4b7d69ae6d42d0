package app.billing

import java.time.LocalDate

/** Start week date together with the number of weeks, the start week and the holidays.
 *
 * @property holidays Non school days.
 * */
data class StartWeekDateWithNumberOfWeeksAndStartWeek(
    val startWeekDate: LocalDate?,

    val numberOfWeeks: Int?,

    val startWeek: Int?,

    val holidays: List<LocalDate>?
)
