/*
 * Exposes the teachers of whichever Planner is selected: selectPlanner sets the selection, and
 * teacherForSelectedPlanner switches to the repository's live teacher source for each new planner.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.repository.TeacherRepository
import zalbevik.android.gradehelper.realm.Planner

class PlannerTeacherLookupViewModel(
    application: Application,
    teacherRepository: TeacherRepository
) : AndroidViewModel(application) {
    private val selectedPlanner = MutableLiveData<Planner?>()

    val teacherForSelectedPlanner =
        selectedPlanner.switchMap { planner ->
            planner?.let {
                // For a null planner the switchMap stops following the old teacher source and
                // emits nothing, so observers keep the last list.
                teacherRepository.getTeachersLive(it.id)
            }
        }

    fun selectPlanner(planner: Planner?) {
        this.selectedPlanner.value = planner
    }
}
