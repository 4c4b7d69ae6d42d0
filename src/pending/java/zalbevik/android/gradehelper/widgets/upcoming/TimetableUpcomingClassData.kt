/*
 * Groups the lessons to display with two related counts, in a form kotlinx.serialization can
 * encode and decode.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import kotlinx.serialization.Serializable
import timetable.LessonWithOccurrenceIdAndDate

@Serializable
data class TimetableUpcomingClassData(
    val lessons: List<LessonWithOccurrenceIdAndDate>,
    val lessonsAtDateCount: Int,
    val lessonsAtDateFromInstantCount: Int,
)
