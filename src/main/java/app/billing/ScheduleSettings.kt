package app.billing

import zalbevik.android.gradehelper.realm.Holiday
import java.time.LocalDate

/**
 * What the setup wizard's week summary is computed from (written from its users): the start date, the number of
 * weeks of the cycle, the week the start date falls in, and the planner's holidays.
 */
data class ScheduleSettings(
    val startDate: LocalDate?,
    val numberOfWeeks: Int?,
    val startWeek: Int?,
    val holidays: List<Holiday>?,
)
