package app.billing

import zalbevik.android.gradehelper.realm.Timetable

/**
 * Either list may be null, which is not the same as an empty list.
 */
data class EventsAndLessons(
    val events: List<*>?,
    val lessons: List<*>?,
    val timeFormat: Timetable.Granularity
)
