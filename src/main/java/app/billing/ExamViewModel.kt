/*
 * Backs an exam editor: each field sits in a private MutableLiveData that the setters and loadExam
 * fill, and read-only LiveData views expose most of them. loadExam must run before updateExam,
 * archive toggling or deletion, because those act on currentExam, and only loadExam assigns it.
 * saveNewExam and updateExam read the field values at call time, resolve the subject inside the
 * selected planner, and build a new Exam from them. The derived streams follow the selected
 * planner through switchMap, so changing planners re-queries the subjects.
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
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.RealmEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.UUID

class ExamViewModel(
    application: Application,
    plannerRepository: PlannerRepository,
    eventRepository: EventRepository,
    subjectRepository: SubjectRepository
) : EventEditorViewModel(application, plannerRepository, eventRepository, subjectRepository) {

    /**
     * Set only by loadExam; while it is null, archive toggling, deletion and getCurrentSubject do
     * nothing or return null, and updateExam returns false.
     */
    private var currentExam: Exam? = null

    private val _titleData = MutableLiveData<String?>()
    val titleData: LiveData<String?> get() = _titleData

    private val _subjectIdData = MutableLiveData<String?>()
    private val _dateData = MutableLiveData<LocalDate?>()
    val dateData: LiveData<LocalDate?> get() = _dateData

    private val _typeData = MutableLiveData<Exam.Category?>()
    val typeData: LiveData<Exam.Category?> get() = _typeData

    private val _noteData = MutableLiveData<String?>()
    val noteData: LiveData<String?> get() = _noteData

    private val _timeData = MutableLiveData<LocalTime?>()
    val timeData: LiveData<LocalTime?> get() = _timeData

    private val _weightData = MutableLiveData<Int?>()
    val weightData: LiveData<Int?> get() = _weightData

    private val _favoriteData = MutableLiveData<Boolean?>()
    val favoriteData: LiveData<Boolean?> get() = _favoriteData

    // Planner currently selected in the repository
    private val plannerData = plannerRepository.selectedPlannerIdPref.switchMap {
        // Each new selected id swaps in that planner's LiveData and stops observing the previous
        // one.
        plannerRepository.getPlannerLiveById(it)
    }

    /**
     * The weight value fills the duration slot of StartTimeWithDuration, matching loadExam, which
     * stores getDuration() in _weightData.
     */
    val timeAndWeightData =
        _timeData.combine2(_weightData) { time, weight -> StartTimeWithDuration(time, weight) }

    /**
     * A null planner or null id gives switchMap no source, so nothing is emitted for that planner.
     */
    private val subjectsData = plannerData.switchMap { planner ->
        planner?.id?.let { subjectRepository.getSubjectsLive(it) }
    }

    /**
     * Finds the Subject for the chosen id in the current planner's list; for example, planner p1
     * with id s2 observes p1's subjects and emits the one whose id is s2, or null if the list
     * lacks it.
     */
    val selectedSubjectData =
        plannerData
            .combine2(_subjectIdData) { planner, sId -> PlannerIdWithSubjectId(planner?.id, sId) }
            .switchMap { (plannerId, subjectId) ->
                plannerId ?: return@switchMap null
                // Returning null drops any earlier subject list as a source.
                subjectId ?: return@switchMap null
                subjectRepository.getSubjectsLive(plannerId).map { list ->
                    list.find { subject -> subject.id == subjectId }
                }
            }

    //region START SAVE SECTION
    override fun updateNote(note: String) {
        // Writes the argument into the note field, the value that note returns.
        isLoading.value = true
        _noteData.value = note
    }

    /**
     * Returns false when there is no date, no selected planner or only a blank title; the subject
     * is optional. The new exam gets a random id, isArchived false and the current time as its
     * creation stamp.
     */
    suspend fun saveNewExam(title: String, remindReminders: List<EventField>): Boolean {
        val date = _dateData.value ?: return false
        val plannerId = plannerRepository.getSelectedPlanner() ?: return false
        if (title.isBlank()) return false
        val subjectId = _subjectIdData.value
        val subject = subjectId?.let { subjectRepository.getSubjectByIds(subjectId, plannerId.id) }
        val exam = Exam(
            UUID.randomUUID().toString(),
            plannerId,
            subject,
            title,
            date,
            _timeData.value,
            _weightData.value,
            _typeData.value,
            false,
            _noteData.value,
            LocalDateTime.now(),
            remindReminders,
            remindAtList.value?.toMutableList(),
            stepsState.value.map { st -> st.step }.toMutableList(),
        )
        // The result only reports whether insertItem yields a non-null key for the built exam.
        val key = eventRepository.insertItem(exam)
        return key != null
    }
    //endregion

    //region SET DATA SECTION
    fun setTitle(newTitle: String) {
        // Only flags loading when the title differs; _titleData is never written here, so
        // titleData keeps the loaded title.
        if (newTitle != _titleData.value) isLoading.value = true
    }

    /**
     * Each setter flags loading before it stores its value.
     */
    fun setType(type: Exam.Category?) {
        isLoading.value = true
        _typeData.value = type
    }

    fun setDate(date: LocalDate) {
        isLoading.value = true
        _dateData.value = date
    }

    fun setWeight(weight: Int?) {
        isLoading.value = true
        _weightData.value = weight
    }

    fun setTime(time: LocalTime?) {
        isLoading.value = true
        _timeData.value = time
    }
    //endregion

    fun loadSubjectName(subjectId: String?): Job = viewModelScope.launch {
        isLoading.value = true
        // A null id clears the selection at once. Otherwise the id is kept only if the selected
        // planner has that subject, so an unknown id also clears it.
        if (subjectId == null) {
            _subjectIdData.value = null
            return@launch
        }
        val plannerId = plannerRepository.selectedPlannerId
        val subject = subjectRepository.getSubjectByIds(subjectId, plannerId)
        _subjectIdData.value = subject?.id
    }

    override fun archive(): Job = viewModelScope.launch {
        // Runs only when the UI state is ready. It flips isArchived on currentExam before
        // updateItem, and _favoriteData gets the new flag only if the update reports success; a
        // failed update flips it back.
        if (!uiState.value.isEditable) return@launch
        val exam = currentExam ?: return@launch
        exam.isArchived = !exam.isArchived
        if (eventRepository.updateItem(exam)) {
            _favoriteData.value = exam.isArchived
        } else {
            exam.isArchived = !exam.isArchived
        }
    }

    override fun delete(): Job = viewModelScope.launch {
        val exam = currentExam ?: return@launch
        // currentExam keeps its reference after the delete call.
        eventRepository.deleteItem(exam)
    }

    fun loadExam(examId: String) {
        // Set synchronously, before the lookup coroutine starts.
        premiumFlag.value = true
        viewModelScope.launch {
            val plannerId = plannerRepository.getSelectedPlanner() ?: return@launch
            // A missing item or a non-Exam result aborts without touching any field.
            val exam = eventRepository.findItem(plannerId.id, examId) as? Exam ?: return@launch
            currentExam = exam
            _titleData.value = exam.title
            _noteData.value = exam.note
            _typeData.value = exam.category
            _subjectIdData.value = exam.subject?.id
            _dateData.value = exam.date
            _timeData.value = exam.startTime
            _weightData.value = exam.duration
            // Steps get fresh random ids on every load; null steps become an empty list.
            stepsMutable.value = exam.steps?.toList()?.map { step -> EventStepWithId(UUID.randomUUID().toString(), step) } ?: listOf()
            updateRemindAt(exam.remindAtList, false)
        }
    }

    /**
     * Keeps the id, archive flag and creation stamp of currentExam and takes every other field
     * from the editor state.
     */
    suspend fun updateExam(title: String, remindReminders: List<EventField>): Boolean {
        val exam = currentExam ?: return false
        val examId = exam.id ?: return false
        val date = _dateData.value ?: return false
        val plannerId = plannerRepository.getSelectedPlanner() ?: return false
        if (title.isBlank()) return false
        val subjectSelectedId = _subjectIdData.value
        val subject = subjectSelectedId?.let { subjectRepository.getSubjectByIds(subjectSelectedId, plannerId.id) }
        val updatedExam = Exam(
            examId,
            plannerId,
            subject,
            title,
            date,
            _timeData.value,
            _weightData.value,
            _typeData.value,
            currentExam?.isArchived ?: false,
            _noteData.value,
            currentExam?.createdOn,
            remindReminders,
            remindAtList.value?.toMutableList(),
            stepsState.value.map { st -> st.step }.toMutableList(),
        )
        return eventRepository.updateItem(updatedExam)
    }

    override val event: RealmEvent? get() {
        // Builds the result through the Exam(Exam) constructor instead of returning currentExam
        // itself.
        return currentExam?.let { Exam(it) }
    }

    override val note: String? get() {
        // Returns the note field, the value set by setSelectedPlanner or loadExam.
        return _noteData.value
    }

    override val type: Type get() {
        return Type.EXAM
    }
}
