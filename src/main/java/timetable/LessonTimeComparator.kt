/*
 * Sorts a day's lessons by their start value: startMinutes under HOUR and startPeriod under
 * PERIOD. compareValues puts null starts before any value, and end times are never compared.
 */
package timetable

import zalbevik.android.gradehelper.realm.Timetable

// Orders lessons by minutes or by period, following the timetable's time format
class LessonTimeComparator (private val timetable: Timetable) : Comparator<LessonWithOccurrenceIdAndDate> {
    override fun compare(first: LessonWithOccurrenceIdAndDate, second: LessonWithOccurrenceIdAndDate): Int {
        val startFirst = when (timetable.timeFormat) {
            Timetable.Granularity.HOUR -> first.getStartMinutes()
            Timetable.Granularity.PERIOD -> first.getStartPeriod()?.toLong()
        }
        val startSecond = when (timetable.timeFormat) {
            Timetable.Granularity.HOUR -> second.getStartMinutes()
            Timetable.Granularity.PERIOD -> second.getStartPeriod()?.toLong()
        }
        return compareValues(startFirst, startSecond)
    }
}
