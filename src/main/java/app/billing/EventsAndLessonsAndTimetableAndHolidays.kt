/*
 * Groups events, optional lessons, an optional timetable and holidays into one value; the events
 * and holidays lists are non-null, while lessons and timetable may be null.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Timetable

data class EventsAndLessonsAndTimetableAndHolidays(
    val events: List<RealmEvent>,
    val lessons: List<Lesson>?,
    val timetable: Timetable?,
    val holidays: List<Holiday>,
)
