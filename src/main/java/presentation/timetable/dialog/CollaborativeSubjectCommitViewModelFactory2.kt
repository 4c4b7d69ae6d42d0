/*
 * Builds CollaborativeSubjectCommitViewModel2 with the application and both repositories injected.
 * Both create overloads, with and without CreationExtras, go through one helper, so the extras are
 * ignored.
 */
package presentation.timetable.dialog

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.AuthRepository
import app.repository.CollaborativeRepository

class CollaborativeSubjectCommitViewModelFactory2(
    private val application: Application,
    private val authRepository: AuthRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return createViewModel(modelClass) as T
    }
    
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return createViewModel(modelClass) as T
    }
    
    private fun createViewModel(
        modelClass: Class<*>
    ): CollaborativeSubjectCommitViewModel2 {
        // isAssignableFrom passes when modelClass is this view model's class or one of its
        // supertypes, such as ViewModel. Any other class throws, and the unchecked cast to T
        // relies on this check.
        return if (modelClass.isAssignableFrom(CollaborativeSubjectCommitViewModel2::class.java)) {
            CollaborativeSubjectCommitViewModel2(
                application,
                authRepository,
                collaborativeTimetableRepository
            )
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
