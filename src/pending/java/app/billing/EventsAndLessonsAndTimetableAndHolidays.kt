package app.billing

import zalbevik.android.gradehelper.realm.Timetable

/**
 * Events and holidays are never null, while lessons and timetable may be.
 */
data class EventsAndLessonsAndTimetableAndHolidays(
    val events: List<*>,
    val lessons: List<*>?,
    val timetable: Timetable?,
    val holidays: List<*>,
)
