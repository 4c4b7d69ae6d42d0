/*
 * Creates ScheduleViewModel from the stored application and the two repositories. Both create
 * overloads, with and without CreationExtras, delegate to createViewModel, so any extras are
 * ignored.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.EventRepository
import app.repository.HolidayRepository

@Suppress("UNCHECKED_CAST")
class ScheduleViewModelFactory(
    private val application: Application,
    private val eventRepository: EventRepository,
    private val holidayRepository: HolidayRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = createViewModel(modelClass)

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = createViewModel(modelClass)

    /**
     * Accepts any class that ScheduleViewModel is assignable to and throws
     * IllegalArgumentException otherwise. The cast to T is unchecked, which the Suppress
     * annotation on the class silences.
     */
    private fun <T : ViewModel?> createViewModel(c: Class<T>): T {
        if (c.isAssignableFrom(ScheduleViewModel::class.java)) {
            return ScheduleViewModel(
                application,
                eventRepository,
                holidayRepository
            ) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
