/*
 * Thin pass-through over GradeDao: each method makes one DAO call and adds no state or checks.
 * Most methods forward their arguments unchanged, while the Planner-taking methods pass only
 * planner.id.
 */
package app.repository

import app.attendance.GradeDao
import app.data.Grade
import zalbevik.android.gradehelper.realm.Planner

class GradeRepository(private val gradeDao: GradeDao) {

    suspend fun insertGrade(grade: Grade) = gradeDao.insert(grade)

    suspend fun getAllGrades() = gradeDao.getAll()

    /** True when a stored grade with this id was found and deleted (GradeViewModel.deleteGrade, the detail sheet's delete). */
    suspend fun deleteGrade(grade: Grade) = gradeDao.delete(grade)

    /**
     * Only planner.id is forwarded; the rest of the Planner object is not read.
     */
    suspend fun getGrade(
        planner: Planner,
        id: String
    ) = gradeDao.getByPlannerAndId(planner.id, id)

    suspend fun getGradesByPlanner(plannerId: String) =
        gradeDao.getAllByPlanner(plannerId)

    suspend fun updateGrade(grade: Grade) = gradeDao.insert(grade)

    suspend fun insertGradeList(grades: List<Grade>) =
        gradeDao.insertAll(grades)

    fun getGradesFlow(plannerId: String) =
        gradeDao.observeByPlanner(plannerId)

    /**
     * Passes planner.id, subjectId and idx to the DAO in that order; like the other Flow getters
     * it is not suspend.
     */
    fun getGradeFlowBySubject(planner: Planner, subjectId: String, idx: Long) =
        gradeDao.observeBySubjectAndTerm(planner.id, subjectId, idx)

    fun getGradeFlowById(plannerId: String, idx: Long) =
        gradeDao.observeByTermIndex(plannerId, idx)

    suspend fun updateExistingGrade(grade: Grade) = gradeDao.update(grade) > 0
}
