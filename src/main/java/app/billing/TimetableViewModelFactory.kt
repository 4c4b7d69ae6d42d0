/*
 * Supplies TimetableSettingsViewModel, built from the application and the planner, timetable and
 * collaborative timetable repositories. The class extends AndroidViewModelFactory but overrides
 * both create overloads, so the base class never builds a view model itself and every other class
 * is rejected.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.CollaborativeRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository

class TimetableViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Supertypes of TimetableSettingsViewModel also pass this check and receive a
        // TimetableSettingsViewModel.
        if (modelClass.isAssignableFrom(TimetableSettingsViewModel::class.java)) {
            return TimetableSettingsViewModel(
                application,
                plannerRepository,
                timetableRepository,
                collaborativeTimetableRepository
            ) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }

    // Ignores the extras and builds the view model from the injected dependencies
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Both entry points share one path, so they accept and reject the same classes.
        return create(modelClass)
    }
}
