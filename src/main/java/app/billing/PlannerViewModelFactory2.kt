/*
 * A factory that creates HomeworkViewModel from the application and the planner, event and subject
 * repositories it holds.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.EventRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository

class PlannerViewModelFactory2(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository,
    private val subjectRepository: SubjectRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches HomeworkViewModel or any of its supertypes and casts the result to T without a
        // check; every other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(HomeworkViewModel::class.java)) {
            return HomeworkViewModel(
                application,
                plannerRepository,
                eventRepository,
                subjectRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
