/*
 * Holds one grade for a screen and exposes each of its fields as its own LiveData, all mapped from
 * one private source. setGrade fills that source and records the grade's id as gradeId. deleteGrade
 * reads the current grade back and has the repository delete it. Call setGrade first, because
 * deleteGrade suspends until a grade has been set.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import app.data.Grade
import app.repository.GradeRepository
import kotlinx.coroutines.flow.first

/**
 * ViewModel class holding a single grade.
 *
 * This needs a [GradeViewModelFactory] to be created.
 *
 * @see GradeViewModelFactory
 */
class GradeViewModel(application: Application, private val gradeRepository: GradeRepository) : AndroidViewModel(application) {
    /**
     * This is the single source for every mapped LiveData below, so one setGrade call updates all
     * of them together.
     */
    private val gradeLiveData: MutableLiveData<Grade> = MutableLiveData<Grade>()

    /**
     * Each map recomputes only while the mapped LiveData is observed, and it reflects whichever
     * grade was set last.
     */
    val valueLiveData: LiveData<Double> = gradeLiveData.map { it.value }
    val subjectLiveData = gradeLiveData.map { it.subject }
    val typeLiveData = gradeLiveData.map { it.category }
    val dateLiveData = gradeLiveData.map { it.date }
    val termLiveData = gradeLiveData.map { it.term }
    val maxLiveData = gradeLiveData.map { it.weight }
    val nameLiveData = gradeLiveData.map { it.note }

    /**
     * Only setGrade changes this; it stays null until the first grade is set.
     */
    var gradeId: String? = null
        private set

    /**
     * Deletes the current grade from the stored data (the detail sheet's delete).
     *
     * @return `true` if the grade was found and deleted.
     */
    suspend fun deleteGrade(): Boolean {
        // Suspends until gradeLiveData holds a value, then takes that one value and stops
        // collecting.
        val grade = gradeLiveData.asFlow().first()
        return if (grade != null) {
            // The result is whether the repository found and deleted the grade.
            gradeRepository.deleteGrade(grade)
        } else false
    }

    /**
     * Set the current grade.
     *
     * @param grade Grade object to set.
     */
    fun setGrade(grade: Grade) {
        // LiveData.setValue must run on the main thread.
        gradeLiveData.value = grade
        gradeId = grade.id
    }

}
