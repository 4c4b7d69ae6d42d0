/*
 * Stores timetables through TimetableDao and keeps one selected timetable id in app preferences.
 * setSelectedTimetableId writes that id and selectedTimetableId reads it back.
 * deleteSelectedTimetable and getSelectedTimetable pair the stored id with a planner id the caller
 * gives. selectedTimetableIdPref wraps the same key for observation.
 */
package app.repository

import android.content.Context
import androidx.core.content.edit
import preferences.AppPreferences
import app.attendance.TimetableDao
import app.livedata.StringPrefLiveData
import zalbevik.android.gradehelper.realm.Timetable

private const val PREF_TIMETABLE_ID = "selected_timetable_id"

class TimetableRepository(context: Context, private val timetableDao: TimetableDao) {

    private val preferences = AppPreferences.getPreferences(context)
    /**
     * Built on the same key and default as selectedTimetableId.
     */
    internal val selectedTimetableIdPref =
        StringPrefLiveData(
            AppPreferences.getPreferences(context),
            PREF_TIMETABLE_ID,
            ""
        )

    suspend fun insertTimetable(timetable: Timetable) = timetableDao.insertTimetable(timetable)

    suspend fun getAllTimetables() = timetableDao.getAllTimetables()

    suspend fun getTimetable(plannerId: String, timetableId: String) = timetableDao.getTimetable(plannerId, timetableId)

    suspend fun getTimetablesByPlanner(plannerId: String) = timetableDao.getTimetablesByPlanner(plannerId)

    suspend fun deleteTimetablesOfPlanner(plannerId: String?) =
        timetableDao.deleteTimetablesOfPlanner(plannerId)

    suspend fun deleteTimetable(plannerId: String?, timetableId: String) =
        timetableDao.deleteTimetable(plannerId, timetableId)

    /**
     * selectedTimetableId is read at call time, so with nothing stored the id passed is "".
     */
    suspend fun deleteSelectedTimetable(plannerId: String?) =
        deleteTimetable(plannerId, selectedTimetableId)

    /** The planner's timetable under the stored selection (the lesson editor's view model reads it). */
    suspend fun getSelectedTimetable(plannerId: String) = getTimetable(plannerId, selectedTimetableId)

    /**
     * Gives "" both when the key is absent and when getString returns null.
     */
    val selectedTimetableId
        get() = preferences.getString(
            PREF_TIMETABLE_ID,
            ""
        ) ?: ""

    suspend fun updateTimetable(timetable: Timetable) = timetableDao.updateTimetable(timetable)

    suspend fun insertTimetables(timetables: List<Timetable>) =
        timetableDao.insertTimetables(timetables)

    fun getTimetableLive(plannerId: String, timetableId: String) =
        timetableDao.observeTimetable(plannerId, timetableId)

    fun getTimetablesLive(plannerId: String) = timetableDao.observeTimetablesByPlanner(plannerId)

    fun setSelectedTimetableId(timetableId: String) {
        // The core-ktx edit helper defaults to commit = false, so the write goes through apply.
        preferences.edit {
            putString(
                PREF_TIMETABLE_ID,
                timetableId
            )
        }
    }

    /**
     * Calls updateTimetable, so it writes the timetable, and gives true only when the result is
     * above zero.
     */
    suspend fun isTimetableSynced(timetable: Timetable): Boolean =
        timetableDao.updateTimetable(timetable) > 0
}
