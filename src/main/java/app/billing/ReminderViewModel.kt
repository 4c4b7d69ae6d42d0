/*
 * Holds the editable state of one reminder as LiveData and turns it into Reminder records that it
 * inserts, updates, archives, reschedules or deletes through the event repository. A screen either
 * starts blank, with only the color preset, or calls loadReminder, which fills every field and
 * keeps the stored Reminder in the reminder property. The getters expose read-only views of the
 * fields, and most setters write a field and raise isLoading. createReminder and updateReminder
 * read the fields back together with the base class's remindAtList and stepsState. updateReminder,
 * archive, the editable path of setTime and delete act only once loadReminder has found a
 * reminder.
 */
package app.billing

import android.app.Application
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.repository.EventRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

/**
 * ViewModel for creating and editing a [Reminder].
 */
class ReminderViewModel(
    application: Application, plannerRepository: PlannerRepository,
    subjectRepository: SubjectRepository, eventRepository: EventRepository,
) : EventEditorViewModel(application, plannerRepository, eventRepository, subjectRepository) {

    // Background data
    private var reminder: Reminder? = null

    // Foreground data
    private val title = MutableLiveData<String>()
    private val color = MutableLiveData<Int>()
    /**
     * Has no default, so createReminder returns false until setDate or loadReminder supplies a
     * date.
     */
    private val date = MutableLiveData<LocalDate>()
    private val noteText = MutableLiveData<String>()
    /**
     * Holds the date plus the time of day; null means no time, and only the time-of-day part is
     * written into a saved Reminder.
     */
    private val time = MutableLiveData<LocalDateTime?>()
    private val completed = MutableLiveData<Boolean>()

    init {
        // Presets a color so a new reminder passes the color check in createReminder even if the
        // user never picks one.
        color.value = ContextCompat.getColor(application, R.color.material_brown_500)
    }

    fun getColor(): LiveData<Int> = color

    fun getTime(): LiveData<LocalDateTime?> = time

    fun getDate(): LiveData<LocalDate> = date

    fun getNote(): LiveData<String> = noteText

    fun getTitle(): LiveData<String> = title

    fun getCompleted(): LiveData<Boolean> = completed

    override val note: String? get() = noteText.value

    /**
     * Returns false without writing anything when the date or color is unset, no planner is
     * selected, or the title is null or blank; otherwise inserts a Reminder with a fresh random id
     * and reports whether insertItem returned a non-null result.
     */
    suspend fun createReminder(title: String?, metadata: List<EventField>): Boolean {
        val selectedDate = date.value ?: return false
        val selectedColor = color.value ?: return false

        return plannerRepository.getSelectedPlanner()?.let {
            // Because the let lambda is inlined, this return leaves createReminder itself rather
            // than just the block.
            if (title.isNullOrBlank()) return false
            return eventRepository.insertItem(
                Reminder(
                    id = UUID.randomUUID().toString(),
                    planner = it,
                    title = title,
                    date = selectedDate,
                    time = time.value?.toLocalTime(),
                    note = noteText.value,
                    color = selectedColor,
                    isArchived = false,
                    created = LocalDateTime.now(),
                    remindAtList = remindAtList.value,
                    metadata = metadata,
                    steps = stepsState.value.map { it.step }
                )
            ) != null
        } ?: false
    }

    /**
     * Needs a reminder from loadReminder for its id and keeps that reminder's archived flag and
     * creation time; the other values come from the current fields as in createReminder, and the
     * result is updateItem's answer.
     */
    suspend fun updateReminder(title: String?, metadata: List<EventField>): Boolean {
        val id = reminder?.id ?: return false
        val selectedDate = date.value ?: return false
        val selectedColor = color.value ?: return false

        return plannerRepository.getSelectedPlanner()?.let {
            if (title.isNullOrBlank()) return false
            return eventRepository.updateItem(
                Reminder(
                    id = id,
                    planner = it,
                    title = title,
                    date = selectedDate,
                    time = time.value?.toLocalTime(),
                    note = noteText.value,
                    color = selectedColor,
                    isArchived = reminder?.isArchived ?: false,
                    created = reminder?.created ?: LocalDateTime.now(),
                    remindAtList = remindAtList.value,
                    metadata = metadata,
                    steps = stepsState.value.map { it.step }
                )
            )
        } ?: false
    }

    override val event: RealmEvent? get() {
        // Builds a new Reminder from the loaded one, or gives null before loadReminder has found
        // one.
        return reminder?.let { Reminder(it) }
    }

    override fun updateNote(note: String) {
        isLoading.value = true
        this.noteText.value = note
    }

    fun setTitle(newTitle: String) {
        // An unchanged title leaves both isLoading and the title untouched.
        if (title.value != newTitle) {
            isLoading.value = true
            title.value = newTitle
        }
    }

    override val type: Type get() {
        return Type.REMINDER
    }

    fun setColor(color: Int) {
        isLoading.value = true
        this.color.value = color
    }

    fun setDate(date: LocalDate) {
        isLoading.value = true
        this.date.value = date
    }

    /**
     * Looks the id up in the selected planner; a missing planner, a missing item or an item that
     * is not a Reminder leaves every field as it was.
     */
    fun loadReminder(reminderId: String) {
        premiumFlag.value = true
        viewModelScope.launch {
            plannerRepository.getSelectedPlanner()?.let { planner ->
                eventRepository.findItem(planner.id, reminderId)?.let {
                    if (it !is Reminder) return@let

                    reminder = it
                    title.value = it.title
                    color.value = it.color
                    date.value = it.date
                    // The stored time carries no date, so it is joined with the reminder's date to
                    // fit the LocalDateTime field; a reminder without a time gives null.
                    time.value = it.time?.atDate(it.date)
                    completed.value = it.isArchived
                    noteText.value = it.note
                    // Each step gets a new random id on every load, and a null step list becomes
                    // an empty list.
                    stepsMutable.value = it.steps?.toList()?.map { s -> EventStepWithId(UUID.randomUUID().toString(), s) } ?: emptyList()
                    updateRemindAt(it.remindAtList, false)
                }
            }
        }
    }

    /**
     * Flips the loaded reminder's archived flag and saves it; if updateItem fails, the flag is
     * flipped back so the object matches storage, and completed changes only on success. Nothing
     * happens unless the UI state is editable and a reminder is loaded.
     */
    override fun archive(): Job {
        return viewModelScope.launch {
            if (uiState.value.isEditable) {

                val current = reminder ?: return@launch
                current.isArchived = !current.isArchived

                if (eventRepository.updateItem(current)) {
                    completed.value = current.isArchived
                } else {
                    current.isArchived = !current.isArchived
                }
            }
        }
    }

    fun setTime() {
        // Toggles the time: cleared when set, otherwise now; stored right away when the reminder is editable
        val value = when (time.value) {
            null -> LocalDateTime.now()
            else -> null
        }

        // In the editable case the field changes only through the result of rescheduleItem, and
        // with no loaded reminder nothing happens at all.
        if (uiState.value.isEditable) {
            reminder?.let {
                viewModelScope.launch {
                    val eventResult = eventRepository.rescheduleItem(it, value)
                    if (eventResult is Reminder) {
                        // A result that is not a Reminder leaves the field as it was, and a result
                        // without a time clears it.
                        time.value = eventResult.time?.atDate(eventResult.date)
                    }
                }
            }
        } else {
            time.value = value
        }
    }

    /**
     * Does nothing when no reminder has been loaded.
     */
    override fun delete(): Job {
        return viewModelScope.launch {
            reminder?.let { r -> eventRepository.deleteItem(r) }
        }
    }
}
