/*
 * Holds the state for creating or editing a subject: color, name and code fields, plus selected
 * term and teacher ids. The selectable terms and teachers follow the planner named by the
 * selected-planner preference, and combine2 with FilterTerms and FilterTeachers turns the chosen
 * ids into filteredTerms and filteredTeachers. createSubject and updateSubject write those
 * filtered lists into the saved subject. loadSubject fills every field from a stored subject, and
 * updateSubject only succeeds after it has set subject.
 */
package app.billing

import android.app.Application
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine2
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TermRepository
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.realm.Term
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SubjectViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val subjectRepository: SubjectRepository,
    private val termRepository: TermRepository,
    private val teacherRepository: TeacherRepository,
) : AndroidViewModel(application) {

    private val _subject = MutableLiveData<Subject?>()
    val subject: LiveData<Subject?> get() = _subject

    /**
     * Starts at the colorRedSubject color until setColor or loadSubject changes it.
     */
    private val _color = MutableLiveData(ContextCompat.getColor(getApplication(), R.color.colorRedSubject))
    val color: LiveData<Int> get() = _color
    private val _name = MutableLiveData<String?>()
    val name: LiveData<String?> get() = _name
    private val _code = MutableLiveData<String?>()
    val code: LiveData<String?> get() = _code

    /**
     * Only ids are kept here; the matching Term and Teacher objects come from filteredTerms and
     * filteredTeachers.
     */
    private val termIds = MutableLiveData<List<Long>>()
    private val teacherIds = MutableLiveData<List<String>>()

    private val plannerIds: LiveData<String> = plannerRepository.selectedPlannerIdPref
    private val planner = plannerIds.switchMap { plannerId ->
        plannerRepository.getPlannerLiveById(plannerId)
    }

    /**
     * With no planner or id, the lambda returns null, so terms is left without a backing source.
     */
    val terms = planner.switchMap { p ->
        p?.id?.let { id ->
            termRepository.getTermsLive(id)
        }
    }

    val teachers = planner.switchMap { p ->
        p?.let { planner ->
            teacherRepository.getTeachersLive(planner.id)
        }
    }

    val filteredTerms = termIds.combine2(terms, FilterTerms)
    val filteredTeachers = teacherIds.combine2(teachers, FilterTeachers)

    /**
     * postValue lets this be called off the main thread; the value is applied later on the main
     * thread.
     */
    fun setColor(color: Int) {
        _color.postValue(color)
    }

    fun setTeacherIds(teachers: List<Teacher>) {
        teacherIds.value = teachers.map { it.id }
    }

    fun setTermIds(terms: List<Term>) {
        termIds.value = terms.map { it.id }
    }

    /**
     * Returns false unless loadSubject has set a subject and a planner is selected; the passed
     * object then gets the stored id, the planner, the current filtered terms and teachers and a
     * copy of the stored targets.
     */
    suspend fun updateSubject(updated: Subject): Boolean {
        val subjectValue = _subject.value ?: return false
        val planner = plannerRepository.getSelectedPlanner() ?: return false
        val termsList = filteredTerms.value ?: emptyList()
        val teachersList = filteredTeachers.value ?: emptyList()

        updated.apply {
            id = subjectValue.id
            this.planner = planner
            terms = termsList.toMutableList()
            teachers = teachersList.toMutableList()
            targets = subjectValue.targets?.toMutableMap()
        }

        return subjectRepository.updateExistingSubject(updated)
    }

    /**
     * Each call assigns a fresh random UUID, so two calls store two subjects; success means
     * insertSubject returned a non-null record.
     */
    suspend fun createSubject(created: Subject): Boolean {
        val planner = plannerRepository.getSelectedPlanner() ?: return false
        val termsList = filteredTerms.value ?: emptyList()
        val teachersList = filteredTeachers.value ?: emptyList()

        created.apply {
            id = UUID.randomUUID().toString()
            this.planner = planner
            terms = termsList.toMutableList()
            teachers = teachersList.toMutableList()
        }

        val storeRecord = subjectRepository.insertSubject(created)
        return storeRecord != null
    }

    /**
     * Returns the launched Job so callers can wait for the fields to fill; a missing planner or
     * subject changes nothing.
     */
    fun loadSubject(subjectId: String): Job {
        return viewModelScope.launch {
            val planner = plannerRepository.getSelectedPlanner() ?: return@launch

            subjectRepository.getSubjectByIds(subjectId, planner.id)?.let {
                _subject.value = it
                _color.value = it.color
                // A null room or note leaves the previous name or code in place.
                it.room?.let { room -> _name.value = room }
                it.note?.let { note -> _code.value = note }
                // Null term or teacher lists store null ids, which FilterTerms and FilterTeachers
                // treat as matching nothing.
                termIds.value = it.terms?.map { t -> t.id }
                teacherIds.value = it.teachers?.map { t -> t.id }
            }
        }
    }

}
