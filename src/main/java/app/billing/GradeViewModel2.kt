/*
 * Holds the editable fields of a grade form as LiveData and exposes the selected planner's terms
 * and subjects for pickers. Each field sits in a private MutableLiveData behind a read-only
 * getter. Setters and loadGrade write with postValue, so writes may come from any thread and
 * arrive later. loadGrade fills the fields from a stored grade and remembers its id, which
 * updateGrade needs, so loadGrade must finish first. Terms and subjects follow the selected
 * planner through switchMap.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.data.Grade
import app.livedata.combine2
import app.repository.GradeRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TermRepository
import zalbevik.android.gradehelper.realm.Subject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.time.LocalDate

class GradeViewModel2(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val gradeRepository: GradeRepository,
    private val subjectRepository: SubjectRepository,
    private val termRepository: TermRepository,
) : AndroidViewModel(application) {

	/**
	 * Set only by loadGrade; while it is null, updateGrade returns false.
	 */
	private var currentGradeId: String? = null
	private var subjectJob: Job? = null
	private val _countsInAverage = MutableLiveData<Double>()
	private val _hidesGrade = MutableLiveData<Double>()
	private val _subject = MutableLiveData<Subject?>()
	private val _category = MutableLiveData(Grade.GradeKind.WRITTEN)
	private val _date = MutableLiveData(LocalDate.now())
	private val _termId = MutableLiveData<Long?>()
	private val _note = MutableLiveData<String?>()

	/**
	 * Looks up the planner again whenever the selected id changes, so terms and subjects track
	 * planner switches.
	 */
	private val plannerLive = plannerRepository.selectedPlannerIdPref.switchMap {
		plannerRepository.getPlannerLiveById(it)
	}

	val countsInAverage: LiveData<Double> get() = _countsInAverage
	val hidesGrade: LiveData<Double> get() = _hidesGrade

	val category: LiveData<Grade.GradeKind> get() = _category
	val date: LiveData<LocalDate> get() = _date
	val note: LiveData<String?> get() = _note

	/**
	 * When the planner or its id is null, the lambda gives null, so switchMap attaches no source
	 * and terms keeps its last value.
	 */
	val terms = plannerLive.switchMap { planner ->
		planner?.id?.let { termRepository.getTermsLive(it) }
	}

	val subjects = plannerLive.switchMap { planner ->
		planner?.let { subjectRepository.getSubjectsLive(planner.id) }
	}

	val subject: LiveData<Subject?> get() = _subject

	// Term of the planner whose id matches the selected term id
	val currentTerm = combine2(terms, _termId) { terms, id ->
		terms?.find { it.id == id }
	}

	fun loadGrade(gradeId: String) = viewModelScope.launch {
		// With no selected planner the job ends and no field changes.
		val planner = plannerRepository.getSelectedPlanner() ?: return@launch
		gradeRepository.getGrade(planner, gradeId)?.let { grade ->
			currentGradeId = grade.id
			_countsInAverage.postValue(grade.value)
			_hidesGrade.postValue(grade.weight)
			_date.postValue(grade.date)
			_category.postValue(grade.category)
			_termId.postValue(grade.term?.id)
			_subject.postValue(grade.subject)
			// A null note is not posted, so a note set earlier stays.
			grade.note?.let {
				_note.postValue(it)
			}
		}
	}

	fun setCategory(category: Grade.GradeKind) {
		_category.postValue(category)
	}

	fun setDate(date: LocalDate) {
		_date.postValue(date)
	}

	fun setTermId(termId: Long) {
		_termId.postValue(termId)
	}

	fun loadSubject(subjectId: String) = viewModelScope.launch {
		// Collects for as long as viewModelScope lives, so the subject is looked up again each
		// time the list changes; an id with no match posts null.
		subjects.asFlow().collect {
			_subject.postValue(it?.find { s -> s.id == subjectId })
		}
	}.also {
		subjectJob?.cancel()
		subjectJob = it
	}

	suspend fun saveGrade(grade: Grade): Boolean {
		// Returns false without a selected planner; otherwise the planner is attached to grade
		// before saving, and success means the repository returned non-null.
		val planner = plannerRepository.getSelectedPlanner() ?: return false
		grade.planner = planner
		return gradeRepository.updateGrade(grade) != null
	}

	suspend fun updateGrade(grade: Grade): Boolean {
		val planner = plannerRepository.getSelectedPlanner() ?: return false
		// False when loadGrade never found a grade; otherwise grade takes the loaded id.
		val gradeId = currentGradeId ?: return false
		grade.id = gradeId
		grade.planner = planner
		return gradeRepository.updateExistingGrade(grade)
	}

}
