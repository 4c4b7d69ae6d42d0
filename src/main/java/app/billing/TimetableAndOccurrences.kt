/*
 * Pairs a nullable timetable with a nullable list of lesson occurrences.
 */
package app.billing

import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Timetable

data class TimetableAndOccurrences(
    val timetable: Timetable?,
    val occurrences: List<LessonOccurrence>?,
)
