/*
 * Supplies EventEditViewModel to ViewModelProvider, passing along the application and eight
 * repositories for planners, timetables, collaborative timetables, lessons, lesson occurrences,
 * subjects, teachers and holidays. The factory keeps no state beyond these references, so every
 * create call builds a new view model from the same instances.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.LessonOccurrenceRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TimetableRepository

class SubjectLessonViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val lessonOccurrenceRepository: LessonOccurrenceRepository,
    private val subjectRepository: SubjectRepository,
    private val teacherRepository: TeacherRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(EventEditViewModel::class.java)) {
            // Arguments are positional and must follow the order of the EventEditViewModel
            // constructor. The unchecked cast to T holds because the check above only passes
            // classes that EventEditViewModel can be assigned to.
            return EventEditViewModel(
                application,
                plannerRepository,
                timetableRepository,
                collaborativeTimetableRepository,
                lessonRepository,
                lessonOccurrenceRepository,
                subjectRepository,
                teacherRepository,
                holidayRepository
            ) as T
        }

        // Any class that EventEditViewModel cannot be assigned to ends here, so asking this
        // factory for another view model fails when it is created.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
