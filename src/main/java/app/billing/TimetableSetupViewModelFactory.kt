/*
 * Supplies TimetableSetupViewModel to ViewModelProvider, built from the application and the
 * planner, timetable, collaborative timetable and holiday repositories this factory holds. Each
 * create call makes a new view model over the same repositories.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository

class TimetableSetupViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also matches supertypes of TimetableSetupViewModel. Every other class falls through to
        // the exception below.
        if (modelClass.isAssignableFrom(TimetableSetupViewModel::class.java)) {
            return TimetableSetupViewModel(
                application, plannerRepository, timetableRepository, collaborativeTimetableRepository,
                holidayRepository
            ) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
