/*
 * Creates PlannerEventsViewModel from the application and the planner and event repositories it
 * holds; any other requested class throws IllegalArgumentException.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.EventRepository
import app.repository.PlannerRepository

class EventViewModelFactory2(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository
) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when the requested class is PlannerEventsViewModel or a supertype of it, such as
        // ViewModel.
        if (modelClass.isAssignableFrom(PlannerEventsViewModel::class.java)) {
            return PlannerEventsViewModel(
                application,
                plannerRepository,
                eventRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
