/*
 * Holds the attachment list (images, PDFs, captured photos) of a planner event and keeps the
 * metadata store's published fields in step with it. setSelection picks the planner and event:
 * with no event id, attachments live only in an in-memory state flow, and with an id, each add or
 * remove goes through the event repository and the store is republished from the event read back
 * afterwards. observeAttachments switches between the in-memory list and the repository-backed
 * flow whenever the event id changes. createFileUri must run before saveCapturedPhoto, which uses
 * and then clears the pending file.
 */
package planner

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.repository.EventRepository
import app.repository.PlannerRepository
import zalbevik.android.gradehelper.metadata.ImageFileStore
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.EventField
import java.io.File
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

class PlannerViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository
) : AndroidViewModel(application) {

    private val metadataStore = ImageFileStore(application)
    /**
     * Set by createFileUri and read once by saveCapturedPhoto, which resets it to null afterwards.
     */
    private var pendingFile: File? = null

    private val plannerId: MutableStateFlow<String?> = MutableStateFlow(null)
    private val eventId: MutableStateFlow<String?> = MutableStateFlow(null)
    /**
     * Attachments of an event that has no id yet, used only while eventId is null.
     */
    private val attachments: MutableStateFlow<List<EventField>> = MutableStateFlow(emptyList())

    @OptIn(ExperimentalCoroutinesApi::class)
    private val mappedAttachments: Flow<List<EventField>?> =
        plannerId.combine(eventId) { plannerId, eventId ->
            CombinedPlannerAndEvent(plannerId, eventId)
        }.flatMapLatest { (plannerId, eventId) ->
            if (plannerId != null && eventId != null) {
                eventRepository.observeItem(plannerId, eventId).asFlow()
            } else {
                emptyFlow<RealmEvent?>()
            }
        }.map { it?.metadata }

    /**
     * Returns null when the store cannot create a file; otherwise remembers the file so a later
     * saveCapturedPhoto can pick it up.
     */
    fun createFileUri(): Uri? {
        val file = ImageFileStore.createFile(getApplication()) ?: return null
        val uri = FileProvider.getUriForFile(getApplication(), "zalbevik.android.gradehelper.provider", file)
        pendingFile = file

        return uri
    }

    /**
     * Without an event, every equal entry is dropped from the in-memory list and the store is
     * republished before the local copy is deleted; with an event, the local copy is deleted and
     * the store refreshed only if the repository reports the removal succeeded.
     */
    fun removeMetadata(metadata: EventField) {
        val eventId = eventId.value
        if (eventId == null) {
            attachments.value = attachments.value.filterNot { it == metadata }
            metadataStore.publishFields(attachments.value)
            metadataStore.removeLocal(metadata)
        } else {
            viewModelScope.launch {
                // The ids are read again inside the coroutine, so a selection change before it
                // runs uses the new ids or ends early if they became null.
                val plannerId = plannerId.value ?: return@launch
                val eventId = this@PlannerViewModel.eventId.value ?: return@launch
                val result = eventRepository.removeLabel(plannerId, eventId, metadata)

                if (result) {
                    metadataStore.removeLocal(metadata)
                    val event = eventRepository.findItem(plannerId, eventId)
                    if (event != null) {
                        metadataStore.publishFields(event.metadata ?: emptyList())
                    }
                }
            }
        }
    }

    /**
     * Falls back to the in-memory list when no event is selected, and to an empty list when the
     * planner id is null or the event is not found.
     */
    suspend fun loadAttachments(): List<EventField> {
        val eventId = eventId.value ?: return attachments.value
        val plannerId = plannerId.value ?: return emptyList()

        return eventRepository.findItem(plannerId, eventId)?.metadata ?: emptyList()
    }

    fun observeAttachments(): Flow<List<EventField>?> = eventId.flatMapLatest { eventId ->
        if (eventId == null) {
            attachments
        } else {
            mappedAttachments
        }
    }

    fun observeMetadata() = metadataStore.observeFields()

    /**
     * Removing any equal entry before appending keeps a single copy and moves it to the end; for
     * example [a, b] plus a gives [b, a].
     */
    fun addMetadata(field: EventField) {
        val eventId = eventId.value
        if (eventId == null) {
            val newAttachments = attachments.value.filter { it != field }.toMutableList().apply { add(field) }
            attachments.value = newAttachments
            metadataStore.publishFields(attachments.value)
        } else {
            viewModelScope.launch {
                val plannerId = plannerId.value ?: return@launch
                val eventId = this@PlannerViewModel.eventId.value ?: return@launch
                eventRepository.addLabel(plannerId, eventId, field)
                val event = eventRepository.findItem(plannerId, eventId)

                if (event != null) {
                    // A missing event leaves the published fields unchanged.
                    metadataStore.publishFields(event.metadata ?: emptyList())
                }
            }
        }
    }

    /**
     * A field is added only when saving returns a value; addMetadata then decides between the
     * in-memory list and the repository.
     */
    fun addImage(uri: Uri) = viewModelScope.launch {
        metadataStore.saveImage(uri)?.let {
            addMetadata(EventField(EventField.Type.IMAGE, it))
        }
    }

    fun addPdf(uri: Uri) = viewModelScope.launch {
        // Persistable read permission lets the app keep reading the picked document after a
        // restart.
        getApplication<Application>().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        metadataStore.savePdf(uri)?.let {
            addMetadata(EventField(EventField.Type.PDF, it))
        }
    }

    /**
     * The capture result and pending file go to the store together; pendingFile is cleared whether
     * or not a field was added.
     */
    fun saveCapturedPhoto(result: Boolean) = viewModelScope.launch {
        metadataStore.savePhoto(result, pendingFile)?.let {
            addMetadata(EventField(EventField.Type.IMAGE, it))
        }
        pendingFile = null
    }

    /**
     * The planner defaults to the repository's selected planner. With no event the in-memory list
     * and store are reset to empty; with an event the store is filled from the stored event and
     * left as is if it is not found.
     */
    fun setSelection(eventId: String?, plannerId: String = plannerRepository.selectedPlannerId) {
        this.plannerId.value = plannerId
        this.eventId.value = eventId

        if (eventId == null) {
            attachments.value = emptyList()
            metadataStore.publishFields(emptyList())
        } else {
            viewModelScope.launch {
                val event = eventRepository.findItem(plannerId, eventId)

                if (event != null) {
                    metadataStore.publishFields(event.metadata ?: emptyList())
                }
            }
        }
    }

    /**
     * Destructured into the two ids inside mappedAttachments.
     */
    private data class CombinedPlannerAndEvent(val planner: String?, val event: String?)
}
