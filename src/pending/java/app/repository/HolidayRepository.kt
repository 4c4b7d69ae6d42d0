package app.repository

import android.content.Context
import androidx.lifecycle.LiveData
import app.attendance.HolidayDataSource
import zalbevik.android.gradehelper.realm.Holiday

class HolidayRepository(
    context: Context,
    private val holidayDao: HolidayDataSource
) : BaseRepository(context) {

    /**
     * close() runs only after the DAO call has returned, so the result is captured before closing.
     */
    suspend fun deleteHoliday(holiday: Holiday): Boolean =
        holidayDao.deleteHoliday(holiday).also {
            close()
        }

    suspend fun getHolidays() = holidayDao.getHolidays()

    suspend fun getHolidaysInRange(startDate: String, endDate: String) =
        holidayDao.getHolidaysInRange(startDate, endDate)

    suspend fun getHolidaysForPlanner(plannerId: String) =
        holidayDao.getHolidaysForPlanner(plannerId)

    suspend fun getHolidayId(holiday: Holiday): String? =
        holidayDao.getHolidayId(holiday).also { close() }

    suspend fun getHolidaysByIds(ids: List<String>): List<Holiday> =
        holidayDao.getHolidaysByIds(ids).also { close() }

    fun observeHolidays(plannerId: String): LiveData<List<Holiday>> =
        holidayDao.observeHolidays(plannerId)

    /**
     * A count above zero means the holiday is already stored; zero means it isn't.
     */
    suspend fun hasHoliday(holiday: Holiday): Boolean {
        val count = holidayDao.hasHoliday(holiday)
        close()

        return count > 0
    }
}
