/*
 * Builds OverviewViewModel from the application and the six repositories it holds, for use with
 * ViewModelProvider. Both create overloads go through createViewModel, so a request with or
 * without CreationExtras builds the same way and the extras are ignored.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.CollaborativeLessonRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.SubjectRepository
import app.repository.TermRepository
import app.repository.TimetableRepository

class OverviewViewModelFactory2(
    private val application: Application,
    private val subjectRepository: SubjectRepository,
    private val gradeRepository: GradeRepository,
    private val termRepository: TermRepository,
    private val timetableRepository: TimetableRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val holidayRepository: HolidayRepository
) :
    ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return createViewModel(modelClass) as T
    }

    /**
     * The extras are not read; construction depends only on the repositories passed to this
     * factory.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return createViewModel(modelClass) as T
    }

    private fun createViewModel(modelClass: Class<*>): ViewModel {
        // Accepts OverviewViewModel or a supertype of it, such as ViewModel.
        if (modelClass.isAssignableFrom(OverviewViewModel::class.java)) {
            return OverviewViewModel(
                application,
                subjectRepository,
                gradeRepository,
                termRepository,
                timetableRepository,
                lessonRepository,
                holidayRepository
            )
        }
        // Any other class fails here; the overrides never fall back to the parent factory.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
