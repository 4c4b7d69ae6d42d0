/*
 * Bundles possibly-null event and lesson lists with a Timetable.Granularity value, so they travel
 * as one value.
 */
package app.billing

import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Timetable

data class EventsAndLessons(
    val events: List<RealmEvent>?,
    val lessons: List<LessonWithOccurrenceIdAndDate>?,
    val timeFormat: Timetable.Granularity
)
