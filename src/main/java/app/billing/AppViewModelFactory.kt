/*
 * Builds `PlannerViewModel2` for the lifecycle library, handing it the application and the eight
 * repositories this factory was constructed with. Any class it cannot supply is rejected with an
 * exception.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeLessonRepository
import app.repository.EventRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TermRepository
import app.repository.TimetableRepository

class AppViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val termRepository: TermRepository,
    private val subjectRepository: SubjectRepository,
    private val gradeRepository: GradeRepository,
    private val eventRepository: EventRepository,
    private val timetableRepository: TimetableRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // `isAssignableFrom` is also true when `modelClass` is a supertype of `PlannerViewModel2`,
        // so such a request still gets a `PlannerViewModel2`, and the cast to `T` holds.
        if (modelClass.isAssignableFrom(PlannerViewModel2::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlannerViewModel2(
                application,
                plannerRepository,
                termRepository,
                subjectRepository,
                gradeRepository,
                eventRepository,
                timetableRepository,
                lessonRepository,
                holidayRepository
            ) as T
        }
        // Reached for any class that a `PlannerViewModel2` cannot be assigned to.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
