/*
 * Turns lessons, holidays, a timetable, a start date and a day count, each pushed in through
 * setters, into a per-day map of laid-out lessons for a multi-day planner. The occurrences
 * LiveData stays null until every input, including two weekend preference flags, has a value. It
 * then walks each date from start to end, gets that date's lessons from LessonTimeFormatter and
 * assigns side-by-side columns to overlapping lessons. Saturdays or Sundays whose preference is
 * off are removed, and the holiday list is paired with the result. A separate ticker publishes the
 * current minute.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.livedata.BooleanPrefLiveData
import app.livedata.combine2
import app.livedata.combine6
import preferences.AppPreferences
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Timetable
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import view.extensions.repeatEvery
import java.time.DayOfWeek
import java.time.LocalDate

class PlannerViewModel(application: Application) : AndroidViewModel(application) {
    private val lessonsLiveData = MutableLiveData<List<Lesson>>(listOf())
    private val holidaysLiveData = MutableLiveData<List<Holiday>>()
    private val timetableLiveData = MutableLiveData<Timetable>()
    /**
     * Holidays, timetable and start date have no initial value, so occurrences emits null until
     * their setters have run.
     */
    private val startDateLiveData = MutableLiveData<LocalDate>()
    private val numberOfDaysLiveData = MutableLiveData(7)
    private val minuteLiveData = MutableLiveData<Long>()
    /**
     * Both weekend preferences default to true; the combined flags are null while either side is
     * null.
     */
    private val weekendSettings = BooleanPrefLiveData(AppPreferences.getPreferences(application), "saturdayEnabled", true)
        .combine2(BooleanPrefLiveData(AppPreferences.getPreferences(application), "sundayEnabled", true)) { saturdayEnabled, sundayEnabled ->
            if (saturdayEnabled == null || sundayEnabled == null) null
            else WeekendFlags(saturdayEnabled, sundayEnabled)
        }
    private val initialStartDate = startDateLiveData.value
    /**
     * Read once at construction, so this is 7 and does not follow later calls to setNumberOfDays.
     */
    val numberOfDays = numberOfDaysLiveData.value ?: 7
    val occurrences: LiveData<Pair<Map<LocalDate, List<LessonWithSpan>>, List<Holiday>>?> = timetableLiveData
        .combine6(lessonsLiveData, holidaysLiveData, startDateLiveData, numberOfDaysLiveData, weekendSettings) { timetable, lessons, holidays, startDate, numberOfDays, weekendFlags ->
            if (timetable == null || lessons == null || holidays == null || startDate == null || numberOfDays == null || weekendFlags == null) return@combine6 null
            // The end date is inclusive: a start of the 1st with 7 days gives the 7th. A count of
            // 0 or less puts the end before the start and yields an empty map.
            val endDate = startDate.plusDays(numberOfDays - 1.toLong())
            buildOccurrenceMap(lessons, timetable, holidays, startDate, endDate)
                .filterKeys {
                    // Drops a weekend date only when its own preference is off; holidays are not
                    // filtered here.
                    !((it.dayOfWeek == DayOfWeek.SATURDAY && !weekendFlags.saturdayEnabled) ||
                            (it.dayOfWeek == DayOfWeek.SUNDAY && !weekendFlags.sundayEnabled))
                } to holidays
        }

    val showLocationSetting: LiveData<Boolean> = BooleanPrefLiveData(
        AppPreferences.getPreferences(application),
        "timetable_show_location",
        true
    )

    val timetable: LiveData<Timetable>
        get() = timetableLiveData

    val minute: LiveData<Long>
        get() = minuteLiveData


    init {
        // Current time in minutes, refreshed every second so time-dependent views can update
        minuteLiveData.postValue(System.currentTimeMillis() / 60000)
        // Checks every second but posts only when the minute number changes, so observers fire
        // about once per minute.
        viewModelScope.repeatEvery(1000) {
            val currentMinute = System.currentTimeMillis() / 60000
            if (minuteLiveData.value == null || minuteLiveData.value != currentMinute) {
                minuteLiveData.postValue(currentMinute)
            }
        }
    }

    // Places overlapping lessons side by side: each lesson gets a start column,
    // the number of columns it may fill and the total number of columns of its group
    private fun assignSpans(lessons: List<LessonWithOccurrenceIdAndDate>) = lessons
        .sortedWith(LessonStartComparator())
        .map { LessonWithSpan(it, 0, 0, 0) }
        .also { lessonWithSpans -> lessonWithSpans.forEachIndexed { index, lesson ->
            val overlapping = lessonWithSpans
                .take(index)
                .filter { lesson.lessonWithOccurrenceIdAndDate.overlaps(it.lessonWithOccurrenceIdAndDate) }
            // First pass, in start order: each lesson takes the lowest column not used by earlier
            // lessons it overlaps. If A, B and C all overlap, they get columns 0, 1 and 2; a later
            // D overlapping only A gets column 1.
            val endSpans = overlapping
                .map { it.startSpan }
            val maxEndSpan = endSpans.maxOrNull() ?: 0
            // Scanning up to max+1 guarantees that at least one free column exists.
            lesson.startSpan = (0..maxEndSpan+1).filter { !endSpans.contains(it) }.minOrNull() ?: 0
        } }
        .also { lessonWithSpans -> lessonWithSpans.forEach { lesson ->
            val overlapping = lessonWithSpans
                .filter { lesson.lessonWithOccurrenceIdAndDate.overlaps(it.lessonWithOccurrenceIdAndDate) }
            // Second pass over all lessons, including later ones: the group width is the highest
            // column among overlapping lessons plus one.
            val endSpans = overlapping
                .map { it.startSpan }
            val maxEndSpan = endSpans.maxOrNull() ?: 0
            lesson.numberOfSpans = maxEndSpan + 1
            // A lesson at or past the highest overlapping column fills one column. Otherwise it
            // stretches to the next used column to its right: with columns 0 and 2 used, a lesson
            // at 0 gets length 2.
            lesson.lengthInSpans = if (lesson.startSpan >= maxEndSpan) 1 else (endSpans
                .filter { lesson.startSpan < it }
                .minOrNull() ?: maxEndSpan) - lesson.startSpan
        } }

    /**
     * Orders by start period or start minute; a null start sorts first.
     */
    private class LessonStartComparator: Comparator<LessonWithOccurrenceIdAndDate> {
        override fun compare(
            o1: LessonWithOccurrenceIdAndDate,
            o2: LessonWithOccurrenceIdAndDate
        ): Int {
            // Periods widen to Long so that both branches compare as the same type.
            val o1d = when (o1.getTimetableType()) {
                Timetable.Granularity.PERIOD -> o1.getStartPeriod()?.toLong()
                else -> o1.getStartMinutes()
            }
            val o2d = when (o2.getTimetableType()) {
                Timetable.Granularity.PERIOD -> o2.getStartPeriod()?.toLong()
                else -> o2.getStartMinutes()
            }
            return compareValues(o1d, o2d)
        }
    }

    /**
     * Every date from start to end gets a key, even when its lesson list is empty.
     */
    private fun buildOccurrenceMap(lessons: List<Lesson>, timetable: Timetable, holidays: List<Holiday>, startDate: LocalDate, endDate: LocalDate): Map<LocalDate, List<LessonWithSpan>> {
        val map: MutableMap<LocalDate, List<LessonWithSpan>> = mutableMapOf()
        var date = startDate
        while (date <= endDate) {
            // The start-of-week setting is re-read for each date in the loop.
            val weekSettings = LessonTimeFormatter.getStartOfWeek(getApplication<Application>())
            LessonTimeFormatter.getLessonsForDate(lessons, date, timetable, holidays, weekSettings)
                .let { assignSpans(it) }
                .also { map[date] = it }
            date = date.plusDays(1)
        }
        return map.toMap()
    }

    /**
     * Setters use setValue, which must run on the main thread. Each one triggers a recompute of
     * occurrences once all inputs are present.
     */
    fun setStartDate(startDate: LocalDate) {
        startDateLiveData.value = startDate
    }

    fun setHolidays(holidays: List<Holiday>) {
        holidaysLiveData.value = holidays
    }

    fun setLessons(lessons: List<Lesson>) {
        lessonsLiveData.value = lessons
    }

    fun setTimetable(timetable: Timetable) {
        timetableLiveData.value = timetable
    }

    fun setNumberOfDays(numberOfDays: Int) {
        numberOfDaysLiveData.value = numberOfDays
    }

    companion object
}
