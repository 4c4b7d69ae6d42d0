/*
 * Gives callers a thin layer over a HolidayDataSource. Each suspend method forwards to one
 * data-source call, and observeHolidays returns the data source's LiveData for a planner so
 * callers can watch changes.
 */
package app.repository

import android.content.Context
import androidx.lifecycle.LiveData
import app.attendance.HolidayDataSource
import zalbevik.android.gradehelper.realm.Holiday

class HolidayRepository(
    context: Context,
    private val holidayDao: HolidayDataSource
) : BaseRepository(context) {

    suspend fun deleteHoliday(holiday: Holiday): Boolean =
        holidayDao.delete(holiday)

    suspend fun getHolidays() = holidayDao.getAll()

    suspend fun getHolidaysInRange(startDate: String, endDate: String) =
        holidayDao.getHoliday(startDate, endDate)

    suspend fun getHolidaysForPlanner(plannerId: String) =
        holidayDao.getByPlanner(plannerId)

    /**
     * Despite the name, this stores the holiday through the data source's insert and returns what
     * insert yields, which may be null.
     */
    suspend fun getHolidayId(holiday: Holiday): String? =
        holidayDao.insert(holiday)

    /**
     * Loads every holiday and filters in memory, so the cost grows with the full table; ids with
     * no match are skipped.
     */
    suspend fun getHolidaysByIds(ids: List<String>): List<Holiday> =
        holidayDao.getAll().filter { it.id in ids }

    fun observeHolidays(plannerId: String): LiveData<List<Holiday>> =
        holidayDao.observeByPlanner(plannerId)

    suspend fun updateExistingHoliday(holiday: Holiday): Boolean {
        val count = holidayDao.update(holiday)

        // A count of zero means nothing was updated, and that is reported as false.
        return count > 0
    }
}
