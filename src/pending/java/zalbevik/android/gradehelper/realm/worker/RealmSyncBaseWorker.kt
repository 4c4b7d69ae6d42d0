package zalbevik.android.gradehelper.realm.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import data.attendanceQuery
import data.examQuery
import data.gradeQuery
import data.holidayQuery
import data.homeworkQuery
import data.lessonOccurrenceQuery
import data.lessonQuery
import data.plannerQuery
import data.reminderQuery
import data.subjectQuery
import data.teacherQuery
import data.termQuery
import data.timetableQuery
import app.repository.AttendanceRepository
import app.repository.CollaborativeLessonRepository
import app.repository.EventRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.LessonOccurrenceRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TermRepository
import app.repository.TimetableRepository
import io.realm.Realm

/**
 * Base for sync workers. Each helper builds a repository on the caller's Realm and keeps no
 * reference to it, so the subclass opens and closes that Realm and calls these helpers on the
 * thread that opened it.
 */
abstract class RealmSyncBaseWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    /**
     * plannerId is passed unchanged to the query builder and defaults to null when omitted; the
     * other helpers follow the same rule.
     */
    protected fun getTermRepo(realm: Realm, plannerId: String? = null): TermRepository {
        return TermRepository(termQuery(realm, plannerId))
    }

    protected fun getTimetableRepo(realm: Realm, plannerId: String? = null): TimetableRepository {
        return TimetableRepository(applicationContext, timetableQuery(realm, plannerId))
    }

    protected fun getAttendanceRepo(realm: Realm, plannerId: String? = null): AttendanceRepository {
        return AttendanceRepository(attendanceQuery(realm, plannerId))
    }

    /**
     * All three event queries share the same Realm and plannerId, so exams, homework and reminders
     * are scoped alike.
     */
    protected fun getEventRepo(realm: Realm, plannerId: String? = null): EventRepository {
        return EventRepository(
            applicationContext,
            examQuery(realm, plannerId),
            homeworkQuery(realm, plannerId),
            reminderQuery(realm, plannerId)
        )
    }

    protected fun getGradeRepo(realm: Realm, plannerId: String? = null): GradeRepository {
        return GradeRepository(gradeQuery(realm, plannerId))
    }

    protected fun getHolidayRepo(realm: Realm, plannerId: String? = null): HolidayRepository {
        return HolidayRepository(applicationContext, holidayQuery(realm, plannerId))
    }

    protected fun getLessonOccurrenceRepo(
        realm: Realm,
        plannerId: String? = null
    ): LessonOccurrenceRepository {
        return LessonOccurrenceRepository(
            applicationContext,
            lessonOccurrenceQuery(realm, plannerId)
        )
    }

    protected fun getLessonRepo(
        realm: Realm,
        plannerId: String? = null
    ): CollaborativeLessonRepository {
        return CollaborativeLessonRepository(
            applicationContext, lessonQuery(realm, plannerId)
        )
    }

    /**
     * Unlike the duplicate worker, which builds plannerQuery from the Realm alone, this passes
     * plannerId through to the query.
     */
    protected fun getPlannerRepo(realm: Realm, plannerId: String? = null): PlannerRepository {
        return PlannerRepository(
            applicationContext,
            plannerQuery(realm, plannerId)
        )
    }

    protected fun getSubjectRepo(realm: Realm, plannerId: String? = null): SubjectRepository {
        return SubjectRepository(applicationContext, subjectQuery(realm, plannerId))
    }

    protected fun getTeacherRepo(realm: Realm, plannerId: String? = null): TeacherRepository {
        return TeacherRepository(teacherQuery(realm, plannerId))
    }
}
