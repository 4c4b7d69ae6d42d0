/*
 * Passes teacher storage calls through to TeacherDao, with no Context or preferences involved.
 * Suspend methods run one-shot DAO calls, and the live getters return observable queries scoped by
 * planner id.
 */
package app.repository

import androidx.lifecycle.map
import app.attendance.TeacherDao
import zalbevik.android.gradehelper.realm.Teacher

class TeacherRepository(private val teacherDao: TeacherDao) {

    suspend fun insertTeacher(teacher: Teacher) = teacherDao.insertTeacher(teacher)

    suspend fun getAllTeachers() = teacherDao.getAllTeachers()

    /**
     * Both ids may be null and reach the DAO unchanged.
     */
    suspend fun getTeacher(plannerId: String?, teacherId: String?) =
        teacherDao.getTeacher(plannerId, teacherId)

    suspend fun deleteTeachersOfPlanner(plannerId: String?) =
        teacherDao.deleteTeachersOfPlanner(plannerId)

    suspend fun updateTeacher(teacher: Teacher) = teacherDao.updateTeacher(teacher)

    suspend fun insertTeachers(teachers: List<Teacher>) = teacherDao.insertTeachers(teachers)

    /**
     * Maps the observed list to its first element, or null if no teacher matches.
     */
    fun getTeacherLive(plannerId: String, teacherId: String) =
        teacherDao.observeTeacher(plannerId, teacherId)
            .map { it.firstOrNull() }

    /**
     * Returns the DAO's observable query for the planner unchanged, with no mapping.
     */
    fun getTeachersLive(plannerId: String) = teacherDao.observeTeachersByPlanner(plannerId)

    /**
     * True only when updateTeacher returns a count above zero, so zero means false.
     */
    suspend fun updateExistingTeacher(teacher: Teacher): Boolean = teacherDao.updateTeacher(teacher) > 0
}
