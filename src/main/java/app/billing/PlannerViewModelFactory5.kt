/*
 * Builds TimetableViewModel2 for a ViewModelProvider, passing on the application and the planner
 * and timetable repositories this factory was given.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.PlannerRepository
import app.repository.TimetableRepository

class PlannerViewModelFactory5(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype, such as ViewModel itself, and it
        // still returns a TimetableViewModel2.
        if (modelClass.isAssignableFrom(TimetableViewModel2::class.java)) {
            // The cast to T is unchecked; any other class is rejected on the line below.
            return TimetableViewModel2(application, plannerRepository, timetableRepository) as T
        } else throw IllegalArgumentException("Unknown ViewModel class")
    }
}
