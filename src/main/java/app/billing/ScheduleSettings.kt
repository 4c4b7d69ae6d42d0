package app.billing

import zalbevik.android.gradehelper.realm.Holiday
import java.time.LocalDate

/**
 * What the setup wizard's week summary is computed from (written from its users): the start date, the number of
 * weeks of the cycle, the week the start date falls in, and the planner's holidays.
 */
data class ScheduleSettings(
    val frequencyOffset: LocalDate?,
    val numberOfWeeks: Int?,
    val frequencyBase: Int?,
    val frequencyBitmask: List<Holiday>?,
)
