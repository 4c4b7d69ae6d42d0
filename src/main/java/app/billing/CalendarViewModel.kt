/*
 * Turns the calendar screen's inputs (planner, day, month, timetable and lesson list) into derived
 * `LiveData`: one day's events, one day's lessons and a three-month window of unarchived events.
 * Callers push inputs through the setters. `switchMap` re-queries the repositories when the
 * planner, day or month changes, and the combine helpers rebuild results from the latest inputs.
 * While the planner or date is null, each `switchMap` gets no new source and its result keeps its
 * previous value. Writes copy the event, change one field and store it through `eventRepository`.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.livedata.combine2
import app.livedata.combine3
import app.livedata.combine4
import app.repository.EventRepository
import app.repository.HolidayRepository
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Timetable
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters

class CalendarViewModel(
    application: Application,
    private val eventRepository: EventRepository,
    private val holidayRepository: HolidayRepository
) : AndroidViewModel(application) {

    /**
     * Shared by `plannerAndDate`, `plannerAndMonth` and `plannerDetails`, so changing the planner
     * re-drives all three.
     */
    private val selectedPlanner = MutableLiveData<Planner?>()

    private val selectedDate = MutableLiveData<LocalDate?>()

    private val _selectedMonth = MutableLiveData<LocalDate>()

    val selectedMonth: LiveData<LocalDate>
        get() = _selectedMonth

    private val plannerAndDate = combine2(selectedPlanner, selectedDate, PlannerWithDateCreator::create)

    /**
     * Reuses the same pair type as `plannerAndDate`; here the `selectedDate` field holds the
     * month.
     */
    private val plannerAndMonth = combine2(selectedPlanner, _selectedMonth, PlannerWithDateCombiner::create)

    /**
     * Passes the selected day as both ends of the range, so only that day's events are requested.
     */
    private val dateEvents = plannerAndDate.switchMap {
        val (plannerId, date) = it.planner?.id to it.selectedDate
        if (plannerId != null && date != null)eventRepository.observeItemsBetween(plannerId, date, date) else null
    }

    private val timetable = MutableLiveData<Timetable?>()

    private val events = MutableLiveData<List<Lesson>?>()

    /**
     * Holidays for the selected planner; a null planner or id leaves the previous holiday list in
     * place.
     */
    private val plannerDetails = selectedPlanner.switchMap { planner ->
        planner?.id?.let { holidayRepository.observeHolidays(it) }
    }

    /**
     * Lessons are laid out only when timetable, holidays and date are all present. A null lesson
     * list counts as empty, and every other case yields an empty list rather than null.
     */
    private val calendarItems = combine4(events, selectedDate, timetable, plannerDetails) { items, date, tt, holidays ->
        (if (tt != null && holidays != null && date != null) {
            LessonTimeFormatter.getLessonsForDate(
                items ?: emptyList(),
                date,
                tt,
                holidays,
                LessonTimeFormatter.getStartOfWeek(getApplication<Application>())
            )
        } else null) ?: emptyList()
    }

    /**
     * Merges one day's events and lessons with the timetable's time granularity for display.
     */
    val calendarData = combine3(dateEvents, calendarItems, timetable, CalendarDataCombiner::combine)

    // Events from the first day of the previous month to the last day of the next month
    val monthEvents = plannerAndMonth.switchMap {
        val (plannerId, date) = it.planner?.id to it.selectedDate
        if (plannerId != null && date != null) {
            // For a selected month of March, `startDate` is February 1 and `endDate` is April 30.
            val startDate = date.minusMonths(1).with(TemporalAdjusters.firstDayOfMonth())
            val endDate = date.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth())

            // Archived events are dropped before the list reaches observers.
            eventRepository.observeItemsBetween(plannerId, startDate, endDate).map(UndoneEventFilter::filterUndone)
        } else null
    }

    suspend fun saveEvent(event: RealmEvent) = eventRepository.updateItem(event)

    suspend fun deleteEvent(event: RealmEvent) = eventRepository.deleteItem(event)

    fun getSelectedDate(): LocalDate? {
        return selectedDate.value
    }

    fun setSelectedMonth(month: LocalDate) { _selectedMonth.value = month }

    fun setEvents(items: List<Lesson>?) { events.value = items }

    fun setSelectedDate(date: LocalDate) { selectedDate.value = date }

    fun setSelectedPlanner(planner: Planner?) { selectedPlanner.value = planner }

    fun setTimetable(tt: Timetable?) { timetable.value = tt }

    /**
     * Flips `isArchived` on a copy made by the subtype's copy constructor. The `when` has no
     * `else`, so it lists every `RealmEvent` subtype. Returns whatever `updateItem` reports.
     */
    suspend fun toggleCompleted(event: RealmEvent): Boolean {
        val newEvent = when (event) {
            is Homework -> Homework(event).apply { isArchived = !isArchived }
            is Exam -> Exam(event).apply { isArchived = !isArchived }
            is Reminder -> Reminder(event).apply { isArchived = !isArchived }
        }
        return eventRepository.updateItem(newEvent)
    }

    /**
     * `completedOn` toggles between now and null for `Homework` and `Reminder`. An `Exam` produces
     * no update and returns false without touching the repository.
     */
    suspend fun markCompleted(event: RealmEvent): Boolean {
        val updatedEvent = when (event) {
            is Homework -> Homework(event).apply { completedOn = if (completedOn == null) LocalDateTime.now() else null }
            is Reminder -> Reminder(event).apply { completedOn = if (completedOn == null) LocalDateTime.now() else null }
            else -> null
        }

        return if (updatedEvent != null) eventRepository.updateItem(updatedEvent) else false
    }

    /**
     * Holds a planner with either a day or a month, depending on which combiner built it.
     */
    private data class PlannerWithSelectedDate(
        val planner: Planner?,
        val selectedDate: LocalDate?
    )

    private object PlannerWithDateCreator {
        fun create(planner: Planner?, date:LocalDate?) = PlannerWithSelectedDate(planner, date)
    }

    private object PlannerWithDateCombiner {
        fun create(planner: Planner?, month:LocalDate?) = PlannerWithSelectedDate(planner, month)
    }

    private object UndoneEventFilter {
        /**
         * A null list passes through as null.
         */
        fun filterUndone(events: List<RealmEvent>?) =  events?.filter { !it.isArchived }
    }

    private object CalendarDataCombiner {
        /**
         * Hides archived events and falls back to `HOUR` granularity when no timetable is set.
         */
        fun combine(
            events: List<RealmEvent>?,
            lessons: List<LessonWithOccurrenceIdAndDate>?,
            timetable: Timetable?
        ): EventsAndLessons {
            val filteredEvents = events?.filter { !it.isArchived }
            val granularity = timetable?.timeFormat ?: Timetable.Granularity.HOUR
            return EventsAndLessons(filteredEvents, lessons, granularity)
        }
    }

}
