/*
 * Holds the application and six repositories. When asked for TimetableViewModel or any supertype
 * of it, the factory builds one from them, and any other class throws IllegalArgumentException.
 * The factory keeps no state beyond the references it was given, so each create call constructs a
 * fresh view model sharing the same repositories.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.EventRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository

class ScheduleViewModelFactory2(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val holidayRepository: HolidayRepository
): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>):T {
        return if (modelClass.isAssignableFrom(TimetableViewModel::class.java)) {
            // The arguments are positional, so their order (planner, event, timetable,
            // collaborative, lesson, holiday) has to match the TimetableViewModel constructor.
            TimetableViewModel(
                application,
                plannerRepository,
                eventRepository,
                timetableRepository,
                collaborativeTimetableRepository,
                lessonRepository,
                holidayRepository
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
