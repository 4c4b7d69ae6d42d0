/*
 * Pairs an optional start time with an optional duration as one value.
 */
package app.billing

import java.time.LocalTime

data class StartTimeWithDuration(
    val startTime: LocalTime?,
    val duration: Int?
)
