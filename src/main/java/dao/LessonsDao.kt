package dao

import android.content.Context
import app.dao.RealmDao
import java.time.LocalDate
import java.time.LocalTime
import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassData
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassInfo

/** Loads what the upcoming-class and combo widgets show (their workers store it in each widget's state). */
object LessonsDao {
    /**
     * The selected timetable's lessons from now to a week ahead that are not over yet, by start, with today's lesson
     * count and how many of today's are not over. A lesson timed in periods has no clock time: it counts as not over
     * all day. Unavailable when the database cannot be opened.
     */
    suspend fun load(context: Context): TimetableUpcomingClassInfo {
        val realm = RealmDao.openRealm(context) ?: return TimetableUpcomingClassInfo.Unavailable("database unavailable")
        return try {
            val today = LocalDate.now()
            val nowMinutes = LocalTime.now().toSecondOfDay() / 60L
            val lessons = RealmDao.getWeekTimetable(context, realm)
            fun occurrence(l: LessonWithOccurrenceIdAndDate) = l.lesson.occurrences?.firstOrNull { it.id == l.occurrenceId }
            fun notOver(l: LessonWithOccurrenceIdAndDate) =
                l.date > today || (occurrence(l)?.timeEndInMinutes?.let { it > nowMinutes } ?: true)
            val todays = lessons.filter { it.date == today }
            val upcoming = lessons.filter { notOver(it) }.sortedWith(compareBy(
                { it.date }, { occurrence(it)?.timeStartInMinutes ?: occurrence(it)?.timeStartInPeriods?.toLong() }))
            TimetableUpcomingClassInfo.Available(TimetableUpcomingClassData(upcoming, todays.size, todays.count { notOver(it) }))
        } finally {
            realm.close()
        }
    }
}
