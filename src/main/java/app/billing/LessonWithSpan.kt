/*
 * Wraps a lesson occurrence with three mutable layout values: its start column, the columns it
 * fills and the total columns of its group. It also derives a vertical size and offset from the
 * timetable's granularity. For period timetables both derived values count periods; otherwise they
 * count hours computed from minutes.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Timetable
import timetable.LessonWithOccurrenceIdAndDate

class LessonWithSpan(
    val lessonWithOccurrenceIdAndDate: LessonWithOccurrenceIdAndDate,
    var startSpan: Int,
    var lengthInSpans: Int,
    var numberOfSpans: Int
) {
    /**
     * Inclusive for periods, so periods 2 to 4 give 3. For minutes, 540 to 630 gives 1.5 hours. A
     * missing bound counts as 0.
     */
    val spanDuration: Float
        get() {
            return when (lessonWithOccurrenceIdAndDate.getTimetableType()) {
                Timetable.Granularity.PERIOD -> (lessonWithOccurrenceIdAndDate.getEndPeriod() ?: 0) - (lessonWithOccurrenceIdAndDate.getStartPeriod() ?: 0) + 1
                else -> ((lessonWithOccurrenceIdAndDate.getEndMinutes() ?: 0) - (lessonWithOccurrenceIdAndDate.getStartMinutes() ?: 0)) / 60f
            }.toFloat()
        }

    val extraSpans: Float
        get() {
            return when (lessonWithOccurrenceIdAndDate.getTimetableType()) {
                // A missing start period counts as 1, giving 0; a start minute of 630 gives 10.5.
                Timetable.Granularity.PERIOD -> (lessonWithOccurrenceIdAndDate.getStartPeriod()?.toFloat() ?: 1f) - 1
                else -> (lessonWithOccurrenceIdAndDate.getStartMinutes() ?: 0) / 60f
            }
        }

    /**
     * All four properties feed equals and hashCode, and the span fields are vars, so reassigning a
     * span changes both equality and hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LessonWithSpan) return false

        if (lessonWithOccurrenceIdAndDate != other.lessonWithOccurrenceIdAndDate) return false
        if (startSpan != other.startSpan) return false
        if (lengthInSpans != other.lengthInSpans) return false
        return numberOfSpans == other.numberOfSpans
    }

    override fun hashCode(): Int {
        var result = lessonWithOccurrenceIdAndDate.hashCode()
        result = 31 * result + startSpan
        result = 31 * result + lengthInSpans
        result = 31 * result + numberOfSpans
        return result
    }

    override fun toString(): String {
        return "LessonWithSpanAndLength(lessonWithOccurrenceIdAndDate=$lessonWithOccurrenceIdAndDate, startSpan=$startSpan, lengthInSpans=$lengthInSpans, numberOfSpans=$numberOfSpans)"
    }
}
