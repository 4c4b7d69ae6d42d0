/*
 * Thin pass-through over AttendanceDao: each method makes exactly one DAO call with its arguments
 * unchanged. It holds no state and adds no checks, so threading, return values and errors all come
 * from the DAO.
 */
package app.repository

import app.attendance.AttendanceDao
import app.data.Attendance

class AttendanceRepository(private val attendanceDao: AttendanceDao) {

    suspend fun insertAttendance(attendance: Attendance) = attendanceDao.insertAttendance(attendance)

    suspend fun deleteAttendance(attendance: Attendance) = attendanceDao.deleteAttendance(attendance)

    suspend fun getAllAttendance() = attendanceDao.getAllAttendances()

    suspend fun getAttendance(
        plannerId: String,
        attendanceId: String
    ) = attendanceDao.findAttendance(plannerId, attendanceId)

    suspend fun getAttendancesByPlanner(plannerId: String) =
        attendanceDao.findAttendancesByPlanner(plannerId)

    suspend fun updateAttendance(attendance: Attendance) = attendanceDao.insertAttendance(attendance)

    suspend fun insertAttendanceList(attendances: List<Attendance>) =
        attendanceDao.insertAttendances(attendances)

    /**
     * Not marked suspend, so it can be called outside a coroutine and returns whatever
     * observeAttendancesByPlanner returns.
     */
    fun getAttendanceFlow(plannerId: String) = attendanceDao.observeAttendancesByPlanner(plannerId)

    suspend fun updateExistingAttendance(attendance: Attendance) = attendanceDao.updateAttendance(attendance) > 0
}
