/*
 * A ViewModelProvider factory that builds a DateViewModel from the application and the six
 * repositories it holds, passing them in constructor order.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.LessonOccurrenceRepository
import app.repository.SubjectRepository
import app.repository.TimetableRepository

class LessonViewModel(
    private val application: Application,
    private val subjectRepository: SubjectRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val lessonOccurrenceRepository: LessonOccurrenceRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is DateViewModel or one of its supertypes, so
        // asking for ViewModel::class.java also yields a DateViewModel. The cast to T is
        // unchecked.
        if (modelClass.isAssignableFrom(DateViewModel::class.java)) {
            return DateViewModel(
                application,
                subjectRepository,
                timetableRepository,
                collaborativeTimetableRepository,
                lessonRepository,
                lessonOccurrenceRepository,
                holidayRepository
            ) as T
        }
        // Any other requested class is rejected instead of being created.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
