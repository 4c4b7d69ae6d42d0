/*
 * Sorts a day's lessons by their end value: endMinutes under HOUR and endPeriod under PERIOD.
 * compareValues puts null ends before any value, and start times are never compared.
 */
package timetable

import zalbevik.android.gradehelper.realm.Timetable

// Orders lessons by minutes or by period, following the timetable's time format
class LessonTimeComparator (private val timetable: Timetable) : Comparator<LessonWithOccurrenceIdAndDate> {
    override fun compare(first: LessonWithOccurrenceIdAndDate, second: LessonWithOccurrenceIdAndDate): Int {
        val endFirst = when (timetable.timeFormat) {
            Timetable.Granularity.HOUR -> first.getEndMinutes()
            Timetable.Granularity.PERIOD -> first.getEndPeriod()?.toLong()
        }
        val endSecond = when (timetable.timeFormat) {
            Timetable.Granularity.HOUR -> second.getEndMinutes()
            Timetable.Granularity.PERIOD -> second.getEndPeriod()?.toLong()
        }
        return compareValues(endFirst, endSecond)
    }
}
