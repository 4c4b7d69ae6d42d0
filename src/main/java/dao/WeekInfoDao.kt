package dao

import android.content.Context
import app.dao.RealmDao
import java.time.temporal.TemporalAdjusters
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.datetime.todayIn
import timetable.LessonTimeFormatter
import zalbevik.android.gradehelper.widgets.agenda.AgendaWeekData
import zalbevik.android.gradehelper.widgets.agenda.AgendaWeekInfo

/** Loads what the agenda week widget shows (AgendaWeekWorker stores it in each widget's state). */
object WeekInfoDao {
    /**
     * The selected planner's events that are not archived, by date, over the 52 weeks the widget can page through
     * (from the first day of this week, as the user's week starts). Unavailable when the database cannot be opened.
     */
    suspend fun getWeekInfo(context: Context): AgendaWeekInfo {
        val realm = RealmDao.openRealm(context) ?: return AgendaWeekInfo.Unavailable("database unavailable")
        return try {
            val firstDay = LessonTimeFormatter.getStartOfWeek(context).firstDayOfWeek
            val start = Clock.System.todayIn(TimeZone.currentSystemDefault()).toJavaLocalDate()
                .with(TemporalAdjusters.previousOrSame(firstDay)).toKotlinLocalDate()
            AgendaWeekInfo.Available(
                AgendaWeekData(firstDay, RealmDao.getEventsBetween(context, realm, start, start.plus(52 * 7 - 1, DateTimeUnit.DAY)))
            )
        } finally {
            realm.close()
        }
    }
}
