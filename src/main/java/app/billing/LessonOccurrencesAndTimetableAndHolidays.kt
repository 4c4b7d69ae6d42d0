/*
 * Bundles the occurrences with their disposable flags, a timetable and a holiday list; any of the
 * three may be null.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Timetable

data class LessonOccurrencesAndTimetableAndHolidays(
    val occurrences: List<LessonOccurrenceAndDisposable>?,
    val timetable: Timetable?,
    val holidays: List<Holiday>?
)
