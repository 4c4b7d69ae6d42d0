/*
 * A factory that creates AgendaSettingsState with the application and event repository, sending
 * both create overloads through one helper.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.EventRepository

class EventViewModelFactory(
    private val application: Application,
    private val eventRepository: EventRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {

    private fun createViewModel(c: Class<*>): ViewModel {
        // Matches AgendaSettingsState or one of its supertypes; anything else throws
        // IllegalArgumentException.
        if (c.isAssignableFrom(AgendaSettingsState::class.java)) {
            return AgendaSettingsState(application, eventRepository)
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return createViewModel(modelClass) as T
    }

    /**
     * Overriding the CreationExtras overload as well means the base factory's own creation never
     * runs; the extras are ignored.
     */
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        return createViewModel(modelClass) as T
    }
}
