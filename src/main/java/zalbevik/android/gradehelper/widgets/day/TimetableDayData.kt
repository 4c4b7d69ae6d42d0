/*
 * Serializable map from each date to its lessons, each lesson encoded through
 * LessonWithOccurrenceIdAndDate's own serializer.
 */
package zalbevik.android.gradehelper.widgets.day

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable
import timetable.LessonWithOccurrenceIdAndDate

@Serializable
data class TimetableDayData(
    val lessons: Map<LocalDate, List<@Serializable(with = LessonWithOccurrenceIdAndDate.Serializer::class) LessonWithOccurrenceIdAndDate>>,
)
