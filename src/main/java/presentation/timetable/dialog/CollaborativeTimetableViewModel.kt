/*
 * Exposes a timetable's subjects from two sources. Local subjects of the selected planner come as
 * LiveData, and the shared collaborative timetable named by the selected-timetable preference
 * comes as a Flow. Each chain re-subscribes when its preference changes. Collaborative deletes and
 * upserts target the timetable id selected at call time, and source only records the view the
 * caller picked.
 */
package presentation.timetable.dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.switchMap
import app.repository.CollaborativeRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeSubject
import zalbevik.android.gradehelper.realm.Subject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class CollaborativeTimetableViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val subjectRepository: SubjectRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
) : AndroidViewModel(application) {
    
    /**
     * switchMap drops the previous planner's LiveData whenever the selected planner id changes, so
     * only the current planner is observed.
     */
    private val plannerTimetables = plannerRepository.selectedPlannerIdPref.switchMap { plannerId ->
        plannerRepository.getPlannerLiveById(plannerId)
    }
    var subjects: List<Subject> = emptyList()
    
    /**
     * A null planner maps to no source, so no subject list is loaded for it.
     */
    private val timetableForPlanner = plannerTimetables.switchMap { planner ->
        planner?.let { subjectRepository.getSubjectsLive(it.id) }
    }
    
    val timetableLiveData: LiveData<List<Subject>>
        get() = timetableForPlanner
    
    suspend fun deleteSubject(subject: Subject) =
        subjectRepository.deleteSubject(subject.id)
    
    suspend fun deleteCollaborativeSubject(subject: CollaborativeSubject) =
        collaborativeTimetableRepository.deleteSubject(
            timetableRepository.selectedTimetableId,
            subject
        )
    
    val source = MutableStateFlow(TimetableSource.SHARED)
    
    /**
     * flatMapLatest cancels observation of the previous timetable as soon as a new id is selected.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val timetableFlow = timetableRepository.selectedTimetableIdPref
        .asFlow()
        .flatMapLatest { id ->
            collaborativeTimetableRepository.observeTimetable(id)
        }
    
    /**
     * Emits null when there is no timetable or no subjects map, otherwise the map's values.
     */
    val subjectsFlow = timetableFlow.map { it?.subjects?.values }
    
    fun setSource(source: TimetableSource) {
        this.source.value = source
    }
    
    enum class TimetableSource {
        SHARED, LOCAL
    }
    
    /**
     * Reads the current timetable, then replaces or adds the subject under its id in a copied map
     * and writes the copy back. Returns false without writing if the timetable is not found,
     * otherwise the repository's update result.
     */
    suspend fun upsertSubject(subject: CollaborativeSubject): Boolean {
        val timetable =
            collaborativeTimetableRepository.getTimetable(timetableRepository.selectedTimetableId)
                ?: return false
        val subjects = timetable.subjects.toMutableMap().apply {
            put(subject.id, subject)
        }
        val newTimetable = timetable.copyWith(subjects = subjects)
        return collaborativeTimetableRepository.updateTimetable(newTimetable)
    }
}
