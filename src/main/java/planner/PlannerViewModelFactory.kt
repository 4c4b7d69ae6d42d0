/*
 * Builds PlannerViewModel instances from the application and two repositories it was given. Both
 * create overloads route to one helper, so creation extras are not used and any unrelated class
 * fails.
 */
package planner

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.EventRepository
import app.repository.PlannerRepository

class PlannerViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        createPlannerViewModel(modelClass)

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        createPlannerViewModel(modelClass)

    /**
     * isAssignableFrom accepts PlannerViewModel or any of its supertypes, such as ViewModel
     * itself; every other class throws IllegalArgumentException.
     */
    private fun <T : ViewModel> createPlannerViewModel(modelClass: Class<T>): T =
        when {
            modelClass.isAssignableFrom(PlannerViewModel::class.java) -> {
                @Suppress("UNCHECKED_CAST")
                PlannerViewModel(
                    application = application,
                    plannerRepository = plannerRepository,
                    eventRepository = eventRepository
                ) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
}
