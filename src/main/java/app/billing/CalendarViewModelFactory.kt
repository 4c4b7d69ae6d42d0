/*
 * Supplies `CalendarViewModel` with the application and its two repositories. Both `create`
 * overloads route to one private helper, so creation extras are ignored.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.EventRepository
import app.repository.HolidayRepository

class CalendarViewModelFactory(
    private val application: Application,
    private val eventRepository: EventRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {

    private fun <T : ViewModel> createViewModel(modelClass: Class<T>): T {
        // Also matches supertypes of `CalendarViewModel`, which then receive a
        // `CalendarViewModel`.
        if (modelClass.isAssignableFrom(CalendarViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CalendarViewModel(application, eventRepository, holidayRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return createViewModel(modelClass)
    }

    /**
     * Overrides the extras variant so the base `AndroidViewModelFactory` cannot construct the
     * model itself without the repositories.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return createViewModel(modelClass)
    }
}
