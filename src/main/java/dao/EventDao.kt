package dao

import android.content.Context
import app.dao.RealmDao
import kotlinx.datetime.toJavaLocalDate
import zalbevik.android.gradehelper.widgets.agenda.AgendaData
import zalbevik.android.gradehelper.widgets.agenda.AgendaInfo

/** Loads what the agenda widget shows (AgendaWorker stores it in each widget's state). */
object EventDao {
    /**
     * The selected planner's events that are not archived, from today to a week ahead, by date. Unavailable when
     * the database cannot be opened; an error while reading is left to the caller.
     */
    suspend fun agendaInfo(context: Context): AgendaInfo {
        val realm = RealmDao.openRealm(context) ?: return AgendaInfo.Unavailable("database unavailable")
        return try {
            AgendaInfo.Available(
                AgendaData(RealmDao.getUpcomingEvents(context, realm).mapKeys { it.key.toJavaLocalDate() })
            )
        } finally {
            realm.close()
        }
    }
}
