/*
 * Builds PlannerTermViewModel instances, passing in the application and both repositories it
 * holds, so the ViewModel shares the same planner and term repositories.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.PlannerRepository
import app.repository.TermRepository

class PlannerViewModelFactory4(

    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val termRepository: TermRepository

) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This matches a request for PlannerTermViewModel or for any of its supertypes.
        if (modelClass.isAssignableFrom(PlannerTermViewModel::class.java)) {
            // The unchecked cast only runs after the isAssignableFrom test has passed.
            @Suppress("UNCHECKED_CAST")
            return PlannerTermViewModel(
                application,
                plannerRepository,
                termRepository
            ) as T
        }
        // This factory creates no other ViewModel class, so any other request throws.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
