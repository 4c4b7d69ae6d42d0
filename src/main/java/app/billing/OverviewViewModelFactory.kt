/*
 * Gives a ViewModelProvider a LessonOccurrenceViewModel built from the application and the three
 * repositories the factory holds. Any other requested class throws IllegalArgumentException.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository

class OverviewViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>):T {
        // isAssignableFrom accepts LessonOccurrenceViewModel or any supertype of it, such as
        // ViewModel itself. The unchecked cast then returns the built instance as T.
        return if (modelClass.isAssignableFrom(LessonOccurrenceViewModel::class.java)) {
            LessonOccurrenceViewModel(application, plannerRepository, timetableRepository, collaborativeTimetableRepository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
