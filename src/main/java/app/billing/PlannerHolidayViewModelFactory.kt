/*
 * Lets ViewModelProvider build a PlannerHolidayViewModel with its repositories, which a
 * no-argument factory could not pass.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.HolidayRepository
import app.repository.PlannerRepository

class PlannerHolidayViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for PlannerHolidayViewModel or any supertype of it, such as ViewModel; any other
        // class falls through to the exception.
        if (modelClass.isAssignableFrom(PlannerHolidayViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlannerHolidayViewModel(application, plannerRepository, holidayRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
