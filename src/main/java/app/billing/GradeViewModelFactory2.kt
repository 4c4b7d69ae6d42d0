/*
 * Builds GradeViewModel2 for ViewModelProvider, handing it the application and the four
 * repositories this factory was given.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.GradeRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TermRepository

class GradeViewModelFactory2(
	private val application: Application,
	private val plannerRepository: PlannerRepository,
	private val gradeRepository: GradeRepository,
	private val subjectRepository: SubjectRepository,
	private val termRepository: TermRepository,
) : ViewModelProvider.Factory {

	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// isAssignableFrom accepts GradeViewModel2 or any supertype of it, such as ViewModel, so
		// those requests also get a GradeViewModel2 through an unchecked cast to T.
		if (modelClass.isAssignableFrom(GradeViewModel2::class.java)) {
			return GradeViewModel2(
				application = application,
				plannerRepository = plannerRepository,
				gradeRepository = gradeRepository,
				subjectRepository = subjectRepository,
				termRepository = termRepository,
			) as T
		}

		// Any other requested class is refused here instead of being built.
		throw IllegalArgumentException("Unknown ViewModel class")
	}

}
