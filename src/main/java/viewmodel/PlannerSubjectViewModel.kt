/*
 * Tracks the selected planner's subjects and the one subject whose id matches a search query. The
 * selected planner id feeds a live planner lookup, which feeds that planner's live subject list.
 * The list is combined with the query to produce the search result. Deletion runs in
 * viewModelScope.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine2
import androidx.lifecycle.map
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlannerSubjectViewModel constructor(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val subjectRepository: SubjectRepository
) : AndroidViewModel(application) {

    private val searchQuery: MutableLiveData<String?> = MutableLiveData(null)
    private val planner: LiveData<Planner?> = plannerRepository.selectedPlannerIdPref.switchMap {
            plannerRepository.getPlannerLiveById(it)
        }
    private val plannerSubjects: LiveData<List<Subject>?> = planner.switchMap {
            // The map only widens the element type to nullable, so both branches have the type
            // switchMap expects.
            if (it != null) subjectRepository.getSubjectsLive(it.id).map<List<Subject>, List<Subject>?> { list -> list }
            else null
        }
    /**
     * Null when the list is null or no subject's id equals the query, including a null query.
     */
    private val searchResult: LiveData<Subject?> = combine2(plannerSubjects, searchQuery) { list, id ->
        list?.find { it.id == id }
    }


    var subjects: List<Subject> = listOf()
        set(state) {
            // Stores a copy, so later changes to a mutable list the caller passed in do not show
            // here.
            field = state.toList()
        }

    /**
     * The Job is returned so callers can wait for or cancel the deletion.
     */
    fun deleteSubject(subject: Subject): Job = viewModelScope.launch { subjectRepository.deleteSubject(subject.id) }

    fun getSearchResult(): LiveData<Subject?> = searchResult

    fun getPlannerSubjects(): LiveData<List<Subject>?> {
        return plannerSubjects
    }

    fun setSearchQuery(s: String?) {
        searchQuery.value = s
    }
}
