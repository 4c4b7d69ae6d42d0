/*
 * Supplies ViewModelProvider with an EntityDetailViewModel built from the application and four
 * repositories: planner, timetable, collaborative and holiday. The factory only stores these
 * references and passes the same ones to every view model it creates.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository

class EntityDetailViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for EntityDetailViewModel or any supertype of it; any other class falls through to
        // the exception.
        if (modelClass.isAssignableFrom(EntityDetailViewModel::class.java)) {
            // Arguments are positional, so the collaborative repository must stay fourth and the
            // holiday repository last.
            @Suppress("UNCHECKED_CAST")
            return EntityDetailViewModel(
                application,
                plannerRepository,
                timetableRepository,
                collaborativeTimetableRepository, holidayRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
