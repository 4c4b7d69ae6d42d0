/*
 * Pairs a timetable scheduling type with a number of weeks as one value.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Timetable

data class SchedulingWithNumberOfWeeks(
    val scheduling: Timetable.TimetableType,
    val numberOfWeeks: Int
)
