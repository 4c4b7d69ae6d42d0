/*
 * Gives worker subclasses factory methods that turn an open Realm into the app's repositories.
 * Each method builds a fresh repository around the matching Realm query extension and passes
 * plannerId through unchanged. Some of the repositories also receive the application context. The
 * Realm is only borrowed: opening it, choosing its thread and closing it remain the subclass's
 * job, and a repository should not be used after that Realm is closed.
 */
package zalbevik.android.gradehelper.realm.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.data.attendanceQuery
import app.data.examQuery
import app.data.gradeQuery
import app.data.holidayQuery
import app.data.homeworkQuery
import app.data.lessonOccurrenceQuery
import app.data.lessonQuery
import app.data.plannerQuery
import app.data.reminderQuery
import app.data.subjectQuery
import app.data.teacherQuery
import app.data.termQuery
import app.data.timetableQuery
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

abstract class RealmSyncBaseWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    /**
     * Every factory defaults plannerId to null and forwards whatever it gets to the query
     * extension, so the scoping is decided there, not here.
     */
    protected fun getTermRepo(realm: Realm, plannerId: String? = null): TermRepository {
        return TermRepository(realm.termQuery(plannerId))
    }

    protected fun getTimetableRepo(realm: Realm, plannerId: String? = null): TimetableRepository {
        return TimetableRepository(applicationContext, realm.timetableQuery(plannerId))
    }

    protected fun getAttendanceRepo(realm: Realm, plannerId: String? = null): AttendanceRepository {
        return AttendanceRepository(realm.attendanceQuery(plannerId))
    }

    /**
     * The event repository is the only one built from several queries: homework, exam and
     * reminder, all scoped by the same plannerId.
     */
    protected fun getEventRepo(realm: Realm, plannerId: String? = null): EventRepository {
        return EventRepository(
            applicationContext,
            realm.homeworkQuery(plannerId),
            realm.examQuery(plannerId),
            realm.reminderQuery(plannerId)
        )
    }

    protected fun getGradeRepo(realm: Realm, plannerId: String? = null): GradeRepository {
        return GradeRepository(realm.gradeQuery(plannerId))
    }

    protected fun getHolidayRepo(realm: Realm, plannerId: String? = null): HolidayRepository {
        return HolidayRepository(applicationContext, realm.holidayQuery(plannerId))
    }

    protected fun getLessonOccurrenceRepo(
        realm: Realm,
        plannerId: String? = null
    ): LessonOccurrenceRepository {
        return LessonOccurrenceRepository(
            applicationContext,
            realm.lessonOccurrenceQuery(plannerId)
        )
    }

    /**
     * Lessons are served through CollaborativeLessonRepository, which is built on the plain lesson
     * query.
     */
    protected fun getLessonRepo(
        realm: Realm,
        plannerId: String? = null
    ): CollaborativeLessonRepository {
        return CollaborativeLessonRepository(
            applicationContext, realm.lessonQuery(plannerId)
        )
    }

    /**
     * Unlike RealmPlannerDuplicateWorker, which calls plannerQuery with no argument, this factory
     * passes plannerId on to the planner query.
     */
    protected fun getPlannerRepo(realm: Realm, plannerId: String? = null): PlannerRepository {
        return PlannerRepository(
            applicationContext,
            realm.plannerQuery(plannerId)
        )
    }

    protected fun getSubjectRepo(realm: Realm, plannerId: String? = null): SubjectRepository {
        return SubjectRepository(applicationContext, realm.subjectQuery(plannerId))
    }

    /**
     * Like the term, attendance and grade factories, this one gives its repository only the query
     * and no application context.
     */
    protected fun getTeacherRepo(realm: Realm, plannerId: String? = null): TeacherRepository {
        return TeacherRepository(realm.teacherQuery(plannerId))
    }
}
