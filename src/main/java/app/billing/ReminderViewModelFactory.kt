/*
 * Builds ReminderViewModel instances for a ViewModelProvider, passing in the application and the
 * three repositories it was given.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.EventRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository

/**
 * Factory for creating a [ReminderViewModel] from an [Application], a [PlannerRepository],
 * a [SubjectRepository] and an [EventRepository].
 */
class ReminderViewModelFactory(
    private val application: Application, private val plannerRepository: PlannerRepository,
    private val subjectRepository: SubjectRepository, private val eventRepository: EventRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also accepts any supertype of ReminderViewModel, such as ViewModel itself, because
        // isAssignableFrom checks whether the requested class can hold a ReminderViewModel.
        if (modelClass.isAssignableFrom(ReminderViewModel::class.java)) {
            return ReminderViewModel(application, plannerRepository, subjectRepository, eventRepository) as T
        }
        // Any other requested class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
