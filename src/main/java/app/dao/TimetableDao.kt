package app.dao

import android.content.Context
import zalbevik.android.gradehelper.widgets.day.TimetableDayData
import zalbevik.android.gradehelper.widgets.day.TimetableDayInfo

/** Loads what the timetable day widget shows (TimetableDayWorker stores it in each widget's state). */
object TimetableDao {
    /**
     * The selected timetable's lessons of each day the widget can show (31 days either side of today).
     * Unavailable when the database cannot be opened.
     */
    suspend fun getDayInfo(context: Context): TimetableDayInfo {
        val realm = RealmDao.openRealm(context) ?: return TimetableDayInfo.Unavailable("database unavailable")
        return try {
            TimetableDayInfo.Available(TimetableDayData(RealmDao.getTimetableSlots(context, realm, 31)))
        } finally {
            realm.close()
        }
    }
}
