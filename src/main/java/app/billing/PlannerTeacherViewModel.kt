/*
 * Tracks one teacher, chosen by id within the currently selected planner, and lets it be saved or
 * have its favorite flag flipped. The selected-planner preference drives plannersByTeacher,
 * combine2 pairs that planner with the id given to setTeacherId, and currentTeacher switches to
 * the repository's live source for that planner and teacher id. switchMap results only compute
 * while observed, so the suspend save and toggle methods, which read currentTeacher.value, find
 * nothing until currentTeacher has an observer and has emitted.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.livedata.StringPrefLiveData
import app.livedata.combine2
import app.repository.PlannerRepository
import app.repository.TeacherRepository
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Teacher

class PlannerTeacherViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val teacherRepository: TeacherRepository
) : AndroidViewModel(application) {
    /**
     * Holds plannerRepository.selectedPlannerIdPref; each id it emits picks the planner that the
     * switchMap below loads.
     */
    private val teacherIds: StringPrefLiveData = plannerRepository.selectedPlannerIdPref
    private val teacherIdInput = MutableLiveData<String?>()

    private val plannersByTeacher: LiveData<Planner?> = teacherIds.switchMap { teacherId ->
        plannerRepository.getPlannerLiveById(teacherId)
    }

    private val plannerTeacherPairs: LiveData<PlannerWithTeacherId> =
        combine2(plannersByTeacher, teacherIdInput) { planner, teacherId ->
            PlannerWithTeacherId(planner, teacherId)
        }

    val currentTeacher: LiveData<Teacher?> = plannerTeacherPairs.switchMap { pair ->
        if (pair.planner != null && pair.teacherId != null) {
            teacherRepository.getTeacherLive(pair.planner.id, pair.teacherId)
        } else {
            null
        }
    }

    data class PlannerWithTeacherId(
        val planner: Planner?,
        val teacherId: String?
    )

    /**
     * Yields false when no teacher is loaded, otherwise whether insertTeacher stored it.
     */
    suspend fun saveCurrentTeacher(): Boolean {
        /**
         * Uses only the already-emitted value; no teacher is loaded here.
         */
        val teacher = currentTeacher.value ?: return false
        return teacherRepository.insertTeacher(teacher) != null
    }

    fun setTeacherId(teacherId: String) {
        // Sets the value directly, so this must run on the main thread.
        this.teacherIdInput.value = teacherId
    }

    /**
     * Flips isFavorite on a Teacher built from the current one and stores nothing; returns it only
     * if updateExistingTeacher reports true, otherwise null.
     */
    suspend fun toggleCurrentTeacher(): Teacher? {
        val currentTeacher = currentTeacher.value

        if (currentTeacher != null) {
            val newTeacher = Teacher(currentTeacher)
            newTeacher.isFavorite = !newTeacher.isFavorite
            return if (teacherRepository.updateExistingTeacher(newTeacher)) {
            newTeacher
            } else {
                null
            }
        }

        return null
    }
}
