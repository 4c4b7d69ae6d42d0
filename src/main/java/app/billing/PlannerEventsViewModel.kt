/*
 * Tracks the event chosen within the currently selected planner, exposes it as observable data,
 * and offers actions on it. The selected planner id preference is switched into a live planner.
 * That planner is paired with the event id set by selectEvent, then switched into a live event
 * from the event repository. For as long as the view model scope lives, each emitted event's
 * metadata is written to an image file store, whose items are exposed back as a flow. The suspend
 * actions read the latest event once, return false when there is none, and otherwise delete or
 * update it through the repository.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine2
import app.repository.EventRepository
import app.repository.PlannerRepository
import zalbevik.android.gradehelper.metadata.ImageFileStore
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PlannerEventsViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository
) : AndroidViewModel(application) {

    // Get current planner
    private val currentPlannerId = plannerRepository.selectedPlannerIdPref

    /**
     * Every change of the stored planner id replaces the observed planner source, so the planner
     * follows the preference.
     */
    private val planner = currentPlannerId.switchMap {
        plannerRepository.getPlannerLiveById(it)
    }

    // Get current event id
    private val selectedEventId = MutableLiveData<String>()

    /**
     * Current planner together with the id of the event to be selected
     */
    private val plannerEventSelection = planner.combine2(selectedEventId) { selectedPlanner, eventId ->
        PlannerEventSelection(selectedPlanner, eventId)
    }

    val selectedEvent = plannerEventSelection.switchMap {
        val plannerId = it.planner?.id
        val eventId = it.eventId

        // An event source is observed only when both the planner id and the event id are present;
        // otherwise the lambda yields null and no event source is attached.
        eventId?.let { plannerId?.let { id -> eventRepository.observeItem(id, it) } }
    }

    private val metadataSource = ImageFileStore(
        application.applicationContext
    )

    // Metadata of the selected event
    private val eventItems = selectedEvent.map { it?.metadata }

    val metadataFlow = metadataSource.observeFields()

    init {
        viewModelScope.launch {
            // A null event is saved as an empty list rather than skipped.
            eventItems.asFlow().collect {
                metadataSource.publishFields(it ?: listOf())
            }
        }
    }

    fun selectEvent(eventId: String) {
        selectedEventId.value = eventId
    }

    suspend fun deleteSelectedEvent(): Boolean {
        // first() suspends until selectedEvent holds a value and then uses only that one value.
        val event = selectedEvent.asFlow().first() ?: return false

        return eventRepository.deleteItem(event)
    }

    suspend fun toggleCompletion(): Boolean {
        val selected = selectedEvent.asFlow().first() ?: return false

        // Work on a copy so the observed instance stays untouched
        val event: RealmEvent = when (selected) {
            is Homework -> Homework(selected).apply {
                // A null completedOn becomes the current time and a set one is cleared, so each
                // call flips completion; exams fall to the else branch and return false.
                completedOn = if (completedOn == null) LocalDateTime.now() else null
            }
            is Reminder -> Reminder(selected).apply {
                completedOn = if (completedOn == null) LocalDateTime.now() else null
            }
            else -> return false
        }

        return eventRepository.updateItem(event)
    }

    suspend fun toggleFlag(): Boolean {
        val selected = selectedEvent.asFlow().first() ?: return false

        // Work on a copy so the observed instance stays untouched
        val event: RealmEvent = when (selected) {
            is Homework -> Homework(selected).apply { isArchived = !isArchived }
            is Exam     -> Exam(selected).apply { isArchived = !isArchived }
            is Reminder -> Reminder(selected).apply { isArchived = !isArchived }
        }

        // Homework, exams and reminders each get a copy with isArchived inverted, and that copy is
        // what gets updated.
        return eventRepository.updateItem(event)
    }

    /**
     * Pair of the current planner and the selected event id
     */
    private class PlannerEventSelection(val planner: Planner?, val eventId: String?)
}
