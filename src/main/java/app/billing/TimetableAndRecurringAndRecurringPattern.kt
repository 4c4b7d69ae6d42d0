/*
 * Bundles a non-null timetable with a recurring flag and an optional recurring pattern.
 */
package app.billing

import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.Timetable

data class TimetableAndRecurringAndRecurringPattern(
    val timetable: Timetable,
    val isRecurring: Boolean,
    val pattern: RecurringPattern?,
)
