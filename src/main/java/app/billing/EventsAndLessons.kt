package app.billing

import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Timetable

/** One day of the month calendar: its events, its lessons, and the timetable's time format. */
data class EventsAndLessons(
    val events: List<RealmEvent>?,
    val lessons: List<LessonWithOccurrenceIdAndDate>?,
    val granularity: Timetable.Granularity
)
