/*
 * Feeds a schedule screen from a caller-set planner. Its id selects holidays, and its events
 * between today and seven days later, from the repositories. combine4 merges these with the
 * caller-set lessons and timetable into combinedData and drops completed events. A Timer posts the
 * current time every second to timeLiveData until onCleared cancels it. completeEvent waits for
 * the current planner events, toggles the completion time of a matching Homework or Reminder, and
 * saves the result through eventRepository.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine4
import app.repository.EventRepository
import app.repository.HolidayRepository
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Timetable
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ScheduleViewModel(
    application: Application,
    private val eventRepository: EventRepository,
    private val holidayRepository: HolidayRepository
) : AndroidViewModel(application) {

    companion object {
        const val VISIBLE_ITEMS = 8
    }

    /**
     * Both bounds are computed once at construction, so the event window stays fixed. Created on
     * day D, it always queries D through D plus 7, even if the ViewModel outlives that day.
     */
    private val today = LocalDate.now()
    private val weekEnd = LocalDate.now().plusDays(7)

    private val timer = Timer()

    private val plannerData = MutableLiveData<Planner>()
    private val timetableData = MutableLiveData<Timetable>()
    private val eventsData = MutableLiveData<List<Lesson>>()
    private val timeData = MutableLiveData<Long>()

    /**
     * The lambda returns null when the planner or its id is null, so no holiday source is observed
     * for that planner.
     */
    private val plannerDetails = plannerData.switchMap {
        it?.id?.let { plannerId ->
            holidayRepository.observeHolidays(plannerId)
        }
    }

    private val plannerEvents = plannerData.switchMap {
        it?.let { planner ->
            eventRepository.observeItemsBetween(planner.id, today, weekEnd)
        }
    }

    val combinedData: LiveData<EventsAndLessonsAndTimetableAndHolidays?> = combine4(
        plannerEvents,
        eventsData,
        timetableData,
        plannerDetails,
        ActiveEventsCombiner
    )

    val timeLiveData: LiveData<Long> get() = timeData

    init {
        // Publishes the current time once per second
        timer.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    // The TimerTask runs on the Timer's own thread, so postValue is used; setValue
                    // there would throw off the main thread.
                    timeData.postValue(System.currentTimeMillis())
                }
            },
            0, 1000
        )
    }

    fun setEvents(events: List<Lesson>?) {
        eventsData.value = events
    }

    fun setPlanner(planner: Planner?) {
        plannerData.value = planner
    }

    fun setTimetable(timetable: Timetable?) {
        timetableData.value = timetable
    }

    override fun onCleared() {
        // Cancelling stops the fixed-rate task, so it no longer posts times after the ViewModel is
        // cleared.
        timer.cancel()
        super.onCleared()
    }

    // Toggles the completion date of the planner event with the given id
    fun completeEvent(eventId: String) = viewModelScope.launch {
        // Suspends until plannerEvents yields a value, then works on that snapshot.
        val list = plannerEvents.asFlow().first()

        list?.firstOrNull { it.id == eventId }?.let {
            val event = when (it) {
                is Homework -> Homework(it).apply {
                    completedOn = if (completedOn == null) {
                        LocalDateTime.now()
                    } else {
                        null
                    }
                }
                is Reminder -> Reminder(it).apply {
                    completedOn = if (completedOn == null) {
                        LocalDateTime.now()
                    } else {
                        null
                    }
                }
                else -> null
            }
            // Event types other than Homework and Reminder leave event null, so nothing is saved
            // for them.
            event?.let { eventRepository.updateItem(it) }
        }
    }

    /**
     * Returns null until both events and holidays are present. Lessons and timetable are passed
     * through even when null.
     */
    private object ActiveEventsCombiner :
        (List<RealmEvent>?, List<Lesson>?, Timetable?, List<Holiday>?) -> EventsAndLessonsAndTimetableAndHolidays? {

        override fun invoke(
            events: List<RealmEvent>?,
            lessons: List<Lesson>?,
            timetable: Timetable?,
            holidays: List<Holiday>?
        ): EventsAndLessonsAndTimetableAndHolidays? {
            if (events == null || holidays == null) {
                return null
            }

            // Comparing with true keeps events whose isCompleted is null.
            val eventList = events.filterNot { it.isCompleted == true }

            return EventsAndLessonsAndTimetableAndHolidays(
                eventList,
                lessons,
                timetable,
                holidays
            )
        }
    }
}
