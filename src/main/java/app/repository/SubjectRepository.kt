/*
 * Passes subject storage calls through to SubjectDao: suspend methods run one-shot DAO reads and
 * writes, and the non-suspend ones return the DAO's observable queries. A planner id scopes most
 * lookups. updateExistingSubject turns the DAO's update result into a Boolean.
 */
package app.repository

import android.content.Context
import app.attendance.SubjectDao
import zalbevik.android.gradehelper.realm.Subject

class SubjectRepository(context: Context, private val subjectDao: SubjectDao) :
    BaseRepository(context) {

    suspend fun insertSubject(subject: Subject) = subjectDao.insertSubject(subject)

    suspend fun deleteSubject(subjectId: String) = subjectDao.deleteSubjectById(subjectId)

    suspend fun getAllSubjects() = subjectDao.fetchAllSubjects()

    /**
     * The parameters are subjectId then plannerId, but fetchSubject takes plannerId first, so keep
     * that order if either signature changes.
     */
    suspend fun getSubjectByIds(subjectId: String, plannerId: String?): Subject? {
        return subjectDao.fetchSubject(plannerId, subjectId)
    }

    suspend fun deleteSubjectsOfPlanner(plannerId: String?) =
        subjectDao.deleteSubjectsOfPlanner(plannerId)

    suspend fun getSubjectsOfPlanner(plannerId: String) = subjectDao.fetchSubjectsByPlanner(plannerId)

    suspend fun updateSubject(subject: Subject) = subjectDao.updateSubject(subject)

    suspend fun insertSubjects(subjects: List<Subject>) = subjectDao.insertSubjects(subjects)

    fun getSubjectsLive(plannerId: String) = subjectDao.observeSubjectsByPlanner(plannerId)

    fun getSubjectLive(plannerId: String, subjectId: String) =
        subjectDao.observeSubject(plannerId, subjectId)

    /**
     * filterTimetable is passed to the DAO unchanged, null included.
     */
    fun getSubjectCountLive(plannerId: String, filterTimetable: Long?) =
        subjectDao.observeFilteredSubjects(plannerId, filterTimetable)

    /**
     * A result of zero or less gives false.
     */
    suspend fun updateExistingSubject(subject: Subject): Boolean = subjectDao.updateSubject(subject) > 0
}
