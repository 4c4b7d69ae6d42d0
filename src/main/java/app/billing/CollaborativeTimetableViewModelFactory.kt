/*
 * Builds CollaborativeTimetableViewModel instances for ViewModelProvider from the application and
 * repository it was given; any unrelated requested class makes create throw
 * IllegalArgumentException.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeRepository

class CollaborativeTimetableViewModelFactory(
    private val application: Application,
    private val collaborativeTimetableRepository: CollaborativeRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so asking for ViewModel itself still returns
        // this view model.
        if (modelClass.isAssignableFrom(CollaborativeTimetableViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CollaborativeTimetableViewModel(
                application,
                collaborativeTimetableRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
