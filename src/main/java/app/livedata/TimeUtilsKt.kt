package app.livedata

import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Calendar

fun Calendar.clearTime() {
    this[Calendar.HOUR_OF_DAY] = 0
    this[Calendar.MINUTE] = 0
    this[Calendar.SECOND] = 0
    this[Calendar.MILLISECOND] = 0
}

/**
 * Convert minute of day to [LocalTime]
 */
fun toLocalTime(minuteOfDay: Int): LocalTime {
    // Clamped to 0..1439 so LocalTime.of cannot throw. For example, 1500 becomes 23:59 and -5
    // becomes 00:00.
    val min = minuteOfDay.coerceAtLeast(0).coerceAtMost(1439)
    val hour = min / 60
    val minute = min % 60

    return LocalTime.of(hour, minute)
}

/**
 * Convert a [LocalDateTime] to minute of day
 */
fun LocalDateTime.toMinuteOfDay(): Int = this.hour * 60 + this.minute

/**
 * Convert a [LocalTime] to minute of day
 */
fun LocalTime.toMinuteOfDay(): Int = this.hour * 60 + this.minute

/**
 * Set the calendar time in milliseconds and return this calendar
 */
fun Calendar.withTimeInMillis(millis: Long): Calendar {
    this.timeInMillis = millis

    return this
}
