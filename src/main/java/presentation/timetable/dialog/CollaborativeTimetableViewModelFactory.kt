/*
 * Creates CollaborativeTimetableViewModel with the application and four repositories injected. A
 * requested class that is neither this view model's class nor one of its supertypes throws
 * IllegalArgumentException.
 */
package presentation.timetable.dialog

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TimetableRepository

class CollaborativeTimetableViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val subjectRepository: SubjectRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
) : ViewModelProvider.Factory {
    
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast to T holds because the isAssignableFrom check admits only classes the
        // view model can be assigned to.
        return if (modelClass.isAssignableFrom(CollaborativeTimetableViewModel::class.java)) {
            CollaborativeTimetableViewModel(
                application,
                plannerRepository,
                subjectRepository,
                timetableRepository,
                collaborativeTimetableRepository
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
