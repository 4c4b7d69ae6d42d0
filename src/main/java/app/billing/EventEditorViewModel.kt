/*
 * Base view model shared by the homework, exam and reminder editors. Subclasses supply the item
 * type, planner id and summary flows, while this class holds the editable step list, the reminder
 * times and a premium status derived from the agenda notification settings. Each step edit copies
 * the current list, changes the copy and publishes it as a new list through a StateFlow, and most
 * edits also raise isLoading, which feeds uiState together with premiumFlag. Premium status and
 * reminder times live in LiveData written with postValue, so observers receive them asynchronously
 * on the main thread.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.notify.Category
import app.notify.NotificationSettings
import app.repository.EventRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import zalbevik.android.gradehelper.realm.EventRemindAt
import zalbevik.android.gradehelper.realm.EventStep
import zalbevik.android.gradehelper.realm.RealmEvent
import java.time.LocalDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import utils.combineState

/** Abstract [AndroidViewModel] for common event editor operations such as:
 * setting remind times, showing the premium state of a feature, setting the current planner, editing steps, etc. */
abstract class EventEditorViewModel(application: Application, protected val plannerRepository: PlannerRepository, protected val eventRepository: EventRepository, protected val subjectRepository: SubjectRepository) : AndroidViewModel(application) {
    abstract val type: Type

    abstract val event: RealmEvent?

    abstract val note: String?

    abstract fun archive(): Job

    abstract fun delete(): Job

    abstract fun updateNote(note: String)

    /**
     * Possible types for an [app.billing.EventEditorViewModel]
     */
    enum class Type {
        HOMEWORK, EXAM, REMINDER
    }

    enum class PremiumStatus {
        DISABLED, DEFAULT, PREMIUM
    }

    protected data class PlannerIdWithSubjectId(
        val plannerId: String?,
        val subjectId: String?
    )

    /**
     * Preferences
     * */
    private val reminderPreferences = NotificationSettings(application)
    /**
     * Read from the notification settings on every access, so it reflects changes made after this
     * view model was created.
     */
    val timesOfDayText: String get() = reminderPreferences.formattedTimesOfDay

    /**
     * One flow with two views: steps is read-only for observers, and stepsMutable lets subclasses
     * write the same list.
     */
    private val stepsFlow = MutableStateFlow<List<EventStepWithId>>(emptyList())
    val stepsState: StateFlow<List<EventStepWithId>> get() = stepsFlow
    protected val stepsMutable: MutableStateFlow<List<EventStepWithId>> get() = stepsFlow

    protected val premiumFlag = MutableStateFlow<Boolean>(false)
    protected val isLoading = MutableStateFlow<Boolean>(false)
    /**
     * Every change to premiumFlag or isLoading yields a new UiState(premium, loading) for the UI.
     */
    val uiState = combineState(premiumFlag, isLoading, viewModelScope, SharingStarted.Eagerly, transform = { premium, loading -> UiState(premium, loading) })

    /**
     * Stays DEFAULT until setFeaturesUnlocked or updateAgendaAccess posts another value.
     */
    private val premiumStatusData = MutableLiveData(
        PremiumStatus.DEFAULT
    )
    val premiumStatus: LiveData<PremiumStatus> get() = premiumStatusData

    private val remindAtListData = MutableLiveData< List<EventRemindAt>?>()
    val remindAtList: LiveData<List<EventRemindAt>?> get() = remindAtListData

    /**
     * A matching id keeps its position and completedOn and only gets the new title, while an
     * unknown id is appended as an uncompleted step; e.g. with steps [a, b], upserting "c" gives
     * [a, b, c], and upserting "a" renames a in first place.
     */
    fun saveSubtask(id: String, title:String) {
        isLoading.value = true
        val newMutableList = stepsFlow.value.toMutableList()
        val index = newMutableList.indexOfFirst { it.id == id }
        if (index >= 0) {
            val oldCompletedOn = newMutableList[index].step.completedOn
            newMutableList[index] = EventStepWithId(
                id = id,
                step = EventStep(
                    title = title,
                    completedOn = oldCompletedOn
                )
            )
        } else {
            newMutableList.add(
                EventStepWithId(
                    id = id,
                    step = EventStep(
                        title = title,
                        completedOn = null
                    )
                )
            )
        }
        // Assigning a new list, rather than mutating the old one in place, is what makes the
        // StateFlow emit, because a StateFlow skips values equal to the current one.
        stepsFlow.value = newMutableList.toList()
    }

    fun deleteSubtask(stepId: String) {
        isLoading.value = true
        // Drops every step with this id; an unknown id yields an equal list, so the flow does not
        // emit.
        stepsFlow.value = stepsFlow.value.filter { it.id != stepId }
    }

    /**
     * Null clears the reminder times. Passing showLoading = false updates the times without
     * raising isLoading. toList copies the list, so later changes to the caller's list do not
     * reach observers.
     */
    fun updateRemindAt(remindAt: List<EventRemindAt>?,showLoading: Boolean = true) {
        if(showLoading)
            isLoading.value = true
        remindAtListData.postValue(remindAt?.toList())
    }

    /**
     * Premium always wins; without it, the status is DEFAULT only when agenda notifications are
     * enabled and at least one time of day is set, otherwise DISABLED.
     */
    fun setFeaturesUnlocked(isPremiumOn: Boolean) {
        when {
            isPremiumOn -> {
                premiumStatusData.postValue(PremiumStatus.PREMIUM)
            }
            hasTimesOfDay() -> {
                premiumStatusData.postValue(PremiumStatus.DEFAULT)
            }
            else -> {
                premiumStatusData.postValue(PremiumStatus.DISABLED)
            }
        }
    }

    /**
     * Never sets or clears PREMIUM. It only switches between DISABLED and DEFAULT as agenda times
     * appear or disappear. It reads the value already delivered on the main thread, so a status
     * just posted may not be seen yet.
     */
    fun updateAgendaAccess() {
        if (premiumStatusData.value != PremiumStatus.PREMIUM) {
            val hasTimes = hasTimesOfDay()
            when (premiumStatus.value) {
                PremiumStatus.DISABLED -> if (hasTimes)
                    premiumStatusData.postValue(PremiumStatus.DEFAULT)
                PremiumStatus.DEFAULT -> if (!hasTimes)
                    premiumStatusData.postValue(PremiumStatus.DISABLED)
                else -> {}
            }
        }
    }

    /**
     * Sets completedOn of the matching step and keeps its title; null marks the step as not
     * completed, and an unknown id republishes an equal list.
     */
    fun setStepReminder(stepId: String, time: LocalDateTime?) {
        isLoading.value = true
        val mutableList = stepsFlow.value.toMutableList()
        val index = mutableList.indexOfFirst { it.id == stepId }
        if (index >= 0) {
            val step = EventStep(
                title = mutableList[index].step.title,
                completedOn = time
            )
            mutableList[index] = EventStepWithId(stepId, step)
        }
        stepsFlow.value = mutableList.toList()
    }

    suspend fun fetchSubjects() =
        subjectRepository.getSubjectsOfPlanner(plannerRepository.selectedPlannerId)

    private fun hasTimesOfDay(): Boolean {
        // Both conditions must hold: agenda notifications enabled and a non-empty times-of-day
        // list.
        return reminderPreferences.isEnabled(Category.AGENDA) && reminderPreferences.timesOfDay.isNotEmpty()
    }

    override fun onCleared() {
        super.onCleared()
    }

    /** Called when the editor's view goes; the model holds nothing of the view, so nothing is released. */
    fun release() {}
}
