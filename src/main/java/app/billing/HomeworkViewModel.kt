/*
 * Backs a homework editor screen by holding each editable homework field as LiveData and resolving
 * the selected planner and subject reactively. It turns the current field values into Homework
 * objects for the event repository. loadHomework fills the fields from a stored item and records
 * it in currentHomework, which updateHomework, toggleReminder's premium path, updatePlannerSummary
 * and deleteEvent all need; without it they return false or do nothing. createHomework and
 * updateHomework read dueDate, subjectId, reminderTime, description and the inherited remindAtList
 * and steps, so those must be set before saving.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine2
import app.repository.EventRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Subject
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

class HomeworkViewModel(
    application: Application,
    plannerRepository: PlannerRepository,
    eventRepository: EventRepository,
    subjectRepository: SubjectRepository
) : EventEditorViewModel(application, plannerRepository, eventRepository, subjectRepository) {
    /*
      Live data
    */
    private val planner = plannerRepository.selectedPlannerIdPref.switchMap { id ->
        plannerRepository.getPlannerLiveById(id)
    }
    private val title = MutableLiveData<String?>()
    val titleData: LiveData<String?> get() = title
    private val subjectId = MutableLiveData<String?>()
    private val dueDate = MutableLiveData<LocalDate?>()
    val dueDateData: LiveData<LocalDate?> get() = dueDate
    private val description = MutableLiveData<String?>()
    val descriptionData: LiveData<String?> get() = description
    private val reminderTime = MutableLiveData<LocalDateTime?>()
    val reminderTimeData: LiveData<LocalDateTime?> get() = reminderTime
    private val done = MutableLiveData<Boolean>()
    val doneData: LiveData<Boolean> get() = done
    /**
     * Follows planner changes; when the planner or its id is null the lambda yields null, so no
     * subject list is observed for it.
     */
    private val plannerSubjects = planner.switchMap { planner ->
        planner?.id?.let { subjectRepository.getSubjectsLive(it) }
    }
    /**
     * Combines planner and subjectId, then switches to that planner's live subject list and picks
     * the entry whose id equals subjectId; for example plannerId "p1" with subjectId "s2" maps the
     * list to the subject with id "s2", or to null if none matches. A null planner id or subject
     * id yields a null source.
     */
    val selectedSubject: LiveData<Subject?> =
        planner.combine2(subjectId) { planner, subjectId ->
            PlannerIdWithSubjectId(planner?.id, subjectId)
        }.switchMap { (plannerId, subjectId) ->
            plannerId?.let { id ->
                if (subjectId != null) subjectRepository.getSubjectsLive(id)
                    .map { it.find { it.id == subjectId } } else null
            }
        }

    /*
      Fields
    */
    private var currentHomework: Homework? = null
    /**
     * Builds a new Homework from the loaded one instead of exposing the stored instance, or gives
     * null before loadHomework has found an item.
     */
    override val event: RealmEvent? get() = currentHomework?.let { Homework(it) }
    override val note: String? get() = description.value
    override val type: Type get() = Type.HOMEWORK

    /*
      Functions
    */
    override fun updateNote(note: String) {
        // Raises isLoading and stores the given text in description, the same value note
        // reads back.
        isLoading.value = true
        description.value = note
    }

    fun updateTitle(newTitle: String) {
        // The comparison decides whether to raise isLoading and store the new title.
        if (title.value != newTitle) {
            isLoading.value = true
            title.value = newTitle
        }
    }

    fun setDueDate(date: LocalDate) {
        isLoading.value = true
        this.dueDate.value = date
    }

    suspend fun createHomework(
        title: String,
        dates: List<EventField>?
    ): Boolean {
        // Each precondition returns false instead of throwing, so a missing due date, no selected
        // planner or a blank title such as "  " aborts before anything is built.
        val dueDate: LocalDate = this.dueDate.value ?: return false
        val planner: Planner = plannerRepository.getSelectedPlanner() ?: return false

        if (title.isBlank()) return false

        // The subject is looked up within the selected planner's id, so a null result leaves the
        // homework without a subject.
        val subject = subjectId.value?.let {
            subjectRepository.getSubjectByIds(
                it,
                planner.id
            )
        }

        // A fresh random UUID becomes the id, done starts false and the creation time is now;
        // steps are unwrapped from their StepWithId holders.
        val newHomework = Homework(
            UUID.randomUUID().toString(),
            planner,
            subject,
            title,
            dueDate,
            reminderTime.value,
            false,
            description.value,
            LocalDateTime.now(),
            dates,
            this.remindAtList.value,
            this.stepsState.value.map { it.step })
        // Success is judged only by whether the repository returns a non-null key for the new
        // item.
        val key = eventRepository.insertItem(newHomework)
        return key != null
    }

    fun loadSubject(id: String?) = viewModelScope.launch {
        isLoading.value = true
        // A null id clears the subject at once; otherwise only the id of the subject found in the
        // selected planner is kept, so an unknown id also leaves subjectId null.
        if (id == null) {
            subjectId.value = null
            return@launch
        }
        val plannerId: String? = plannerRepository.selectedPlannerId
        val subject: Subject? = subjectRepository.getSubjectByIds(id, plannerId)
        subjectId.value = subject?.id
    }

    fun loadHomework(homeworkId: String) {
        this.premiumFlag.value = true
        viewModelScope.launch {
            val planner: Planner = plannerRepository.getSelectedPlanner() ?: return@launch
            val event = eventRepository.findItem(planner.id, homeworkId)
            // Items that are not Homework are ignored, leaving all fields and currentHomework as
            // they were.
            val homework = event as? Homework ?: return@launch
            this@HomeworkViewModel.currentHomework = homework
            title.value = homework.title
            description.value = homework.note
            dueDate.value = homework.date
            subjectId.value = homework.subject?.id
            reminderTime.value = homework.completedOn
            done.value = homework.isArchived
            // Each stored step gets a new random id on every load; a null steps list becomes an
            // empty list.
            this@HomeworkViewModel.stepsMutable.value = homework.steps?.toList()?.map {
                EventStepWithId(UUID.randomUUID().toString(), it)
            }.orEmpty()
            updateRemindAt(homework.remindAtList, showLoading = false)
        }
    }

    fun toggleReminder() {
        // Flips the reminder: a set time becomes null, and no time becomes the current moment.
        val newTime = if (reminderTime.value != null) null else LocalDateTime.now()
        // Premium users persist the change through rescheduleItem and take the value from the
        // returned item; otherwise only the in-memory field changes.
        if (uiState.value.isEditable) {
            val homework = currentHomework ?: return
            viewModelScope.launch {
                val updated = eventRepository.rescheduleItem(homework, newTime) as? Homework
                    ?: return@launch
                reminderTime.value = updated.completedOn
            }
        } else {
            reminderTime.value = newTime
        }
    }

    suspend fun updateHomework(
        title: String,
        dates: List<EventField>?
    ): Boolean {
        val homeworkId: String = currentHomework?.id ?: return false
        val dueDate: LocalDate = this.dueDate.value ?: return false
        val planner: Planner = plannerRepository.getSelectedPlanner() ?: return false
        if (title.isBlank()) return false
        val subject =
            subjectId.value?.let { subjectRepository.getSubjectByIds(it, planner.id) }
        // Keeps the loaded homework's id, archived flag and creation time, so an update does not
        // reset them.
        val homework = Homework(
            homeworkId,
            planner,
            subject,
            title,
            dueDate,
            reminderTime.value,
            currentHomework?.isArchived ?: false,
            description.value,
            currentHomework?.createdOn,
            dates,
            remindAtList.value,
            stepsState.value.map { it.step },
        )
        return eventRepository.updateItem(homework)
    }

    override fun archive() = viewModelScope.launch {
        // Premium-only; done is published only when the repository reports the update succeeded.
        if (!uiState.value.isEditable) return@launch
        val homework = currentHomework ?: return@launch
        homework.isArchived = !homework.isArchived
        val updated: Boolean = eventRepository.updateItem(homework)
        if (updated) {
            done.value = homework.isArchived
        } else {
            homework.isArchived = !homework.isArchived
        }
    }

    override fun delete() = viewModelScope.launch {
        // Does nothing until loadHomework has set currentHomework.
        val homework = currentHomework ?: return@launch
        eventRepository.deleteItem(homework)
    }
}
