/*
 * Groups a subject with a timetable, lessons and holidays as one value; being a data class, its
 * equality and copy use all four properties.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Timetable

data class SubjectWithTimetableAndLessonsAndHolidays(
    val subject: Subject,
    val timetable: Timetable,
    val lessons: List<Lesson>,
    val holidays: List<Holiday>,
)
