/*
 * Lets ViewModelProvider build CollaborativeSubjectCommitViewModel with an application and both
 * repositories, which the default factory cannot supply.
 */
package presentation.timetable.dialog

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeRepository
import app.repository.TimetableRepository

class CollaborativeSubjectCommitViewModelFactory(
        private val application: Application,
        private val timetableRepository: TimetableRepository,
        private val collaborativeTimetableRepository: CollaborativeRepository,
) : ViewModelProvider.Factory {

    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for the view model's class or one of its supertypes gets a new instance. Any
        // other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(CollaborativeSubjectCommitViewModel::class.java))
            return CollaborativeSubjectCommitViewModel(
                    application,
                    timetableRepository,
                    collaborativeTimetableRepository
            ) as T
        else
            throw IllegalArgumentException("Unknown ViewModel class")
    }
}
