/*
 * Creates SubjectViewModel from the application and the planner, event and subject repositories
 * passed to this factory, for a ViewModelProvider to call.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.EventRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository

class SubjectViewModelFactory2(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository,
    private val subjectRepository: SubjectRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True only when modelClass is SubjectViewModel or a supertype of it; any other class
        // skips construction and throws IllegalArgumentException below.
        if (modelClass.isAssignableFrom(SubjectViewModel::class.java)) {
            return SubjectViewModel(
                application,
                plannerRepository,
                eventRepository,
                subjectRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
