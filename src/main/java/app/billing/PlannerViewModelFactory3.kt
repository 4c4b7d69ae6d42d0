/*
 * Builds PlannerViewModel3 for a ViewModelProvider, passing in the application and both
 * repositories that the factory holds.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.PlannerRepository
import app.repository.TermRepository

class PlannerViewModelFactory3(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val termRepository: TermRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // isAssignableFrom also accepts a supertype of PlannerViewModel3 as modelClass. Every
        // other class reaches the throw below.
        if (modelClass.isAssignableFrom(PlannerViewModel3::class.java)) {
            return PlannerViewModel3(
                application,
                plannerRepository,
                termRepository
            ) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
