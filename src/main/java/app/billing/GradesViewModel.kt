/*
 * Exposes the grades of a chosen planner, optionally narrowed to one term, as a sorted LiveData
 * list, and also exposes that planner's terms. Callers feed inputs through setPlanner, setTermId
 * and setSorting, which write into private MutableLiveData fields. Planner and term id are paired
 * and switched to a repository query. That query's result is then paired with the sort order to
 * produce SortedGrades.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.data.Grade
import app.livedata.combine2
import app.repository.GradeRepository
import app.repository.TermRepository
import zalbevik.android.gradehelper.GradeSortOptions
import zalbevik.android.gradehelper.realm.Planner

class GradesViewModel(
    application: Application,
    private val gradeRepository: GradeRepository,
    private val termRepository: TermRepository
) : AndroidViewModel(application) {

    /**
     * Drives both the term list and the grade query, so changing the planner refreshes both.
     */
    private val selectedPlanner = MutableLiveData<Planner?>()
    private val sortingLiveData = MutableLiveData<GradeSortOptions.SortOrder?>()
    private val selectedTermIdLiveData = MutableLiveData<Long?>()

    val selectedTermId: LiveData<Long?>
        get() = selectedTermIdLiveData

    /**
     * Re-queries the terms each time the planner changes; a null planner hands switchMap no
     * source.
     */
    val terms = selectedPlanner.switchMap { planner ->
        if (planner != null) termRepository.getTermsLive(planner.id)
        else null
    }

    /**
     * Pairs term id and planner so that one switchMap reacts to a change in either input.
     */
    private val termIdAndPlanner = selectedTermIdLiveData.combine2(selectedPlanner) { termId, planner ->
        TermIdAndPlanner(termId, planner)
    }
    /**
     * Picks the query: per-term when a term id is set and not negative, otherwise every grade of
     * the planner, e.g. termId -1 or null loads all grades.
     */
    private val grades = termIdAndPlanner.switchMap {
        val plannerId = it.planner?.id
        if (plannerId != null) {
            // A negative term id means no particular term is selected
            if (it.termId != null && it.termId!! >= 0) {
                gradeRepository.getGradeFlowById(plannerId, it.termId!!)
            } else {
                gradeRepository.getGradesFlow(plannerId)
            }
        }
        else null
    }

    /**
     * Re-sorts each repository result whenever either the grades or the sort order change;
     * sortedWith returns a new list, leaving the source list untouched.
     */
    val sortedGrades = grades.combine2(sortingLiveData) { grades, sorting ->
        if (grades != null) {
            // A null sort order, as before setSorting is first called, falls to the else branch
            // and orders by subject name.
            val sortedGrades = when (sorting) {
                // RECENT orders by date, newest first; OLDER oldest first.
                GradeSortOptions.SortOrder.RECENT -> grades.sortedWith { gradeA, gradeB ->
                    compareValues(gradeB.date, gradeA.date)
                }
                GradeSortOptions.SortOrder.OLDER -> grades.sortedWith { gradeA, gradeB ->
                    compareValues(gradeA.date, gradeB.date)
                }
                // HIGHER orders descending by value, LOWER ascending.
                GradeSortOptions.SortOrder.HIGHER -> grades.sortedWith { gradeA, gradeB ->
                    compareValues(gradeB.value, gradeA.value)
                }
                GradeSortOptions.SortOrder.LOWER -> grades.sortedWith { gradeA, gradeB ->
                    compareValues(gradeA.value, gradeB.value)
                }
                else -> grades.sortedWith { gradeA, gradeB ->
                    compareValues(gradeA.subject?.name, gradeB.subject?.name)
                }
            }

            // Carries the applied sort order with the list so observers know which ordering they
            // received.
            SortedGrades(sortedGrades, sorting)
        } else null
    }

    fun setPlanner(planner: Planner?) {
        this.selectedPlanner.value = planner
    }

    fun setTermId(termId: Long?) {
        selectedTermIdLiveData.value = termId
    }

    fun setSorting(sorting: GradeSortOptions.SortOrder) {
        sortingLiveData.value = sorting
    }

    /**
     * As an inner class, each instance holds a reference to its GradesViewModel.
     */
    inner class SortedGrades(val grades: List<Grade>, val sorting: GradeSortOptions.SortOrder?)

    private data class TermIdAndPlanner(val termId: Long?, val planner: Planner?)
}
