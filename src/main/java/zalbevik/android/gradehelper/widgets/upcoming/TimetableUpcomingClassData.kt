/*
 * Groups the lessons to display with two related counts, in a form kotlinx.serialization can
 * encode and decode.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import kotlinx.serialization.Serializable
import timetable.LessonWithOccurrenceIdAndDate

@Serializable
data class TimetableUpcomingClassData(
    val lessons: List<@Serializable(with = LessonWithOccurrenceIdAndDate.Serializer::class) LessonWithOccurrenceIdAndDate>,
    val lessonsAtDateCount: Int,
    val lessonsAtDateFromInstantCount: Int,
) {
    /** Written from the widget's callers: today's lessons, and those of them already over. */
    fun total(): Int = lessonsAtDateCount

    fun completed(): Int = lessonsAtDateCount - lessonsAtDateFromInstantCount
}
