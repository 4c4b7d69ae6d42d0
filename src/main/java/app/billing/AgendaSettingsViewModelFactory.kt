/*
 * Gives the ViewModelProvider an AgendaSettingsState built from the stored application and
 * repository; a request for any other class throws.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.EventRepository

/** Builds the agenda's AgendaSettingsState from the application and the event repository. */
class AgendaSettingsViewModelFactory(
    private val application: Application,
    private val eventRepository: EventRepository,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself, which
        // gets an AgendaSettingsState.
        if (modelClass.isAssignableFrom(AgendaSettingsState::class.java)) {
            return AgendaSettingsState(application, eventRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
