/*
 * Mirrors thirteen kinds of record from a synced Realm into a local Realm on a dedicated looper
 * thread. The constructor starts the thread. run opens both Realms, and for each record type an
 * observe function does four things: it queries all synced objects, records their ids in a
 * per-type list, copies them into the local Realm and registers a change listener. Each listener
 * turns the deletion indices of a notification into ids through that list, passes the local
 * objects with those ids to a per-type removal step, refreshes the list, and copies the whole
 * current result set with copyToRealmOrUpdate. stopSync interrupts the thread and quits its
 * looper, after which run removes every listener and closes both Realms on this thread.
 */
package app.sync

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.data.realm.AttendanceRealm
import app.data.realm.ExamRealm
import app.data.realm.GradeRealm
import app.data.realm.LessonOccurrenceRecord
import app.data.realm.PlannerRecord
import app.data.realm.RealmHoliday
import app.data.realm.RealmHomework
import app.data.realm.RealmLesson
import app.data.realm.RealmTeacher
import app.data.realm.RealmTerm
import app.data.realm.RealmTimetable
import app.data.realm.ReminderRealm
import app.data.realm.SubjectRealm
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.kotlin.where

/**
 * Both configurations are only used inside run, so the Realm instances opened from them belong to
 * this thread. One instance syncs until stopSync. A Java Thread cannot be started twice, so
 * syncing again needs a new instance.
 */
class SyncToLocalThread(
    private val localConfiguration: RealmConfiguration,
    private val syncConfiguration: RealmConfiguration,
) : Thread() {

    @Volatile
    private var handler: Handler? = null // posts work onto this thread's looper

    // ids of the synced objects, in the order of the observed results
    private val planners = arrayListOf<String>()
    /**
     * Every list except planners has a nullable element type. A null recorded here is dropped by
     * mapNotNull when deletions are resolved, so it never reaches a delete query.
     */
    private val attendances = arrayListOf<String?>()
    private val teachers = arrayListOf<String?>()
    private val terms = arrayListOf<String?>()
    private val timetables = arrayListOf<String?>()
    private val lessons = arrayListOf<String?>()
    private val lessonOccurrences = arrayListOf<String?>()
    private val holidays = arrayListOf<String?>()
    private val homeworks = arrayListOf<String?>()
    private val exams = arrayListOf<String?>()
    private val reminders = arrayListOf<String?>()
    private val subjects = arrayListOf<String?>()
    private val grades = arrayListOf<String?>()

    /**
     * Starts the thread as soon as the object is built. The property initializers above run before
     * this block, so every id list exists before run can touch it. Moving this block above them
     * would let run see fields that are not yet initialized.
     */
    init {
        start()
    }

    /**
     * Two stop signals are needed. handler is assigned only after every observer is registered. If
     * stop comes before that, the post is skipped and only the interrupt flag remains, which run()
     * checks right after assigning handler. Once handler exists, the posted runnable quits
     * the looper directly. quit() drops messages still queued.
     */
    fun stopSync() {
        interrupt()
        // post may be called from any thread, but the runnable runs later on this thread, so
        // Looper.myLooper() inside it returns the sync looper rather than the caller's.
        handler?.post {
            Looper.myLooper()?.quit()
        }
    }

    /**
     * Everything here runs on this thread: every Realm, RealmResults and change listener created
     * below belongs to it. Listeners fire only while Looper.loop is dispatching.
     */
    override fun run() {
        // Must come before the Realms are opened and listeners registered, because Realm change
        // listeners need a Looper on the registering thread. Handler(Looper.myLooper()!!) below
        // also depends on it.
        Looper.prepare()

        // If the synced Realm cannot be opened, run returns before the local Realm is opened, so
        // nothing is observed and nothing needs closing. Any Exception is caught here, not only
        // Realm ones.
        val syncedRealm = try {
            Realm.getInstance(syncConfiguration)
        } catch(ex: Exception) {
            Log.e("RealmSyncToLocalThread", "Error when opening synced Realm", ex)
            // The looper was prepared but never started. quitSafely marks it as quit before the
            // thread ends.
            Looper.myLooper()?.quitSafely()
            return
        }
        // This is the single local Realm instance of the thread. Every observe call below writes
        // into it, and so does every listener they register.
        val localRealm = Realm.getInstance(localConfiguration)

        // Each observe call finishes its query, its initial copy transaction and its listener
        // registration before the next one starts. So by the time the looper runs, the initial
        // copy of every record type has been attempted. The results are kept in locals because the
        // listeners hang on them and must be removed from the same objects after the loop. Holding
        // them also keeps them referenced, which Realm needs for notifications to keep arriving.
        val plannersChangeListener = syncedRealm.observePlanners(localRealm)
        val attendanceChangeListener = syncedRealm.observeAttendance(localRealm)
        val teacherChangeListener = syncedRealm.observeTeacher(localRealm)
        val termChangeListener = syncedRealm.observeTerm(localRealm)
        val timetableChangeListener = syncedRealm.observeTimetable(localRealm)
        val lessonChangeListener = syncedRealm.observeLesson(localRealm)
        val lessonOccurrenceChangeListener = syncedRealm.observeLessonOccurrence(localRealm)
        val holidayChangeListener = syncedRealm.observeHoliday(localRealm)
        val homeworkChangeListener = syncedRealm.observeHomework(localRealm)
        val examChangeListener = syncedRealm.observeExam(localRealm)
        val reminderChangeListener = syncedRealm.observeReminder(localRealm)
        val subjectChangeListener = syncedRealm.observeSubject(localRealm)
        val gradeChangeListener = syncedRealm.observeGrade(localRealm)

        // The non-null assertion holds because Looper.prepare ran on this same thread above.
        this.handler = Handler(Looper.myLooper()!!)
        // isInterrupted reads the flag without clearing it. If stopSync ran before handler was
        // assigned, quit here makes Looper.loop below return at once, and the thread goes straight
        // to cleanup.
        if (isInterrupted) {
            Looper.myLooper()?.quit()
        }

        Log.d("RealmSyncToLocalThread", "Looping...")
        // Blocks here, dispatching Realm change notifications and posted runnables, until a quit
        // arrives. The quit can come from stopSync's posted runnable, from the check above, or
        // from a listener that finds the thread interrupted.
        Looper.loop()

        // Reached only after the loop has returned. Listeners are removed from the same
        // RealmResults they were added to, and this happens before either Realm is closed.
        plannersChangeListener.removeAllChangeListeners()
        attendanceChangeListener.removeAllChangeListeners()
        teacherChangeListener.removeAllChangeListeners()
        termChangeListener.removeAllChangeListeners()
        timetableChangeListener.removeAllChangeListeners()
        lessonChangeListener.removeAllChangeListeners()
        lessonOccurrenceChangeListener.removeAllChangeListeners()
        holidayChangeListener.removeAllChangeListeners()
        homeworkChangeListener.removeAllChangeListeners()
        examChangeListener.removeAllChangeListeners()
        reminderChangeListener.removeAllChangeListeners()
        subjectChangeListener.removeAllChangeListeners()
        gradeChangeListener.removeAllChangeListeners()

        // Both Realms are closed on the thread that opened them, as Realm's thread confinement
        // requires: the local one first, then the synced one.
        localRealm.close()
        syncedRealm.close()

        Log.d("RealmSyncToLocalThread", "Cleaned up")
    }

    // Planner
    private fun Realm.observePlanners(localRealm: Realm): RealmResults<PlannerRecord> {
        val planners = where<PlannerRecord>().findAll()
        // load() makes sure the query has completed before ids are read from it and before it is
        // copied.
        planners.load()

        // Replaced, not appended, so the list holds exactly one id per result at observe time. It
        // is refilled after each change notification.
        this@SyncToLocalThread.planners.clear()
        this@SyncToLocalThread.planners.addAll(planners.map { it.getIdGetter() })

        // insertPlanners catches only the primary key exception. Any other exception cancels this
        // transaction inside executeTransaction and propagates out of run.
        localRealm.executeTransaction { localRealm ->
            insertPlanners(planners, localRealm)
        }

        // The lambda captures localRealm, so every later notification writes to the same instance
        // that run closes after the loop.
        planners.addChangeListener { results, changeSet ->
            handlePlannersChangeListener(results, changeSet, localRealm)
        }

        return planners
    }

    /**
     * Uses copyToRealm, not copyToRealmOrUpdate, so a PlannerRecord whose primary key already
     * exists locally raises RealmPrimaryKeyConstraintException. The catch is inside the
     * transaction block, so executeTransaction never sees the exception and still commits.
     */
    private fun insertPlanners(planners: RealmResults<PlannerRecord>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(planners)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Planner]", ex)
        }
    }

    /**
     * Called on this thread for each change to the synced PlannerRecord results. The interrupt
     * check comes first, so a stop request ends the loop at the next notification even if the
     * posted runnable has not run yet.
     */
    private fun handlePlannersChangeListener(planners: RealmResults<PlannerRecord>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        // Maps deletion indices to ids through the list recorded for the previous results. Example:
        // recorded ["a", "b", "c"] with deletions [0, 2] gives ["a", "c"]. An index past the end
        // of the list is skipped by getOrNull.
        val deletions = changeSet.deletions.asList().mapNotNull {
            this.planners.getOrNull(it)
        }.toTypedArray()
        // The deletion ids must be resolved before this clear, because the indices in the change
        // set refer to the previous results. After the refill, the list matches the current
        // results for the next notification.
        this.planners.clear()
        planners?.mapTo(this.planners) { it.getIdGetter() }

        when {
            // A delete transaction is opened only when at least one index resolved to an id.
            // Without deletions, the notification runs just one transaction, the copy below.
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deletePlanners(deletions, localRealm)
                }
            }
        }

        // Deletions commit in their own transaction first, then the whole current result set is
        // copied again in a second one. Objects whose primary key already exists locally are
        // updated in place.
        if (planners != null) {
            // The second catch also takes any other exception, unlike insertPlanners. A failed
            // copy is therefore only logged, and the listener stays registered for later
            // notifications.
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(planners)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Planner]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Planner]", ex)
                }
            }
        }
    }

    /**
     * Runs inside the transaction opened by the handler. It finds the local PlannerRecord objects
     * whose _id is among the given ids and calls deleteCascade on each, where most other types
     * call deleteFromRealm. An id with no local match is simply absent from the query result.
     */
    private fun deletePlanners(plannerIds: Array<String>, localRealm: Realm) {
        localRealm.where<PlannerRecord>()
            .`in`("_id", plannerIds)
            .findAll()
            .forEach { deletedPlanner ->
                deletedPlanner.deleteCascade()
            }
    }

    // Attendance
    private fun Realm.observeAttendance(localRealm: Realm): RealmResults<AttendanceRealm> {
        val attendances = where<AttendanceRealm>().findAll()
        attendances.load()

        this@SyncToLocalThread.attendances.clear()
        // eventId is the value that deleteAttendance later matches against the _id field.
        this@SyncToLocalThread.attendances.addAll(attendances.map { it.eventId })

        localRealm.executeTransaction { localRealm ->
            insertAttendance(attendances, localRealm)
        }

        attendances.addChangeListener { results, changeSet ->
            handleAttendanceChangeListener(results, changeSet, localRealm)
        }

        return attendances
    }

    /**
     * Same duplicate-key handling as insertPlanners: only RealmPrimaryKeyConstraintException is
     * logged and swallowed.
     */
    private fun insertAttendance(attendances: RealmResults<AttendanceRealm>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(attendances)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Attendance]", ex)
        }
    }

    /**
     * Example: recorded [e1, e2], and a notification arrives with results [e2] and deletions [0].
     * e1 is resolved, the list becomes [e2], e1 is removed locally, and then e2 is copied or
     * updated.
     */
    private fun handleAttendanceChangeListener(attendances: RealmResults<AttendanceRealm>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.attendances.getOrNull(it)
        }.toTypedArray()
        this.attendances.clear()
        attendances?.mapTo(this.attendances) { it.eventId }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteAttendance(deletions, localRealm)
                }
            }
        }

        // When the results argument is null, the list stays empty after the clear above and
        // nothing is copied. Deletions resolved before the clear are still applied.
        if (attendances != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(attendances)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Attendance]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Attendance]", ex)
                }
            }
        }
    }

    /**
     * deleteFromRealm needs an open write transaction, which handleAttendanceChangeListener
     * supplies around this call.
     */
    private fun deleteAttendance(attendanceIds: Array<String>, localRealm: Realm) {
        localRealm.where<AttendanceRealm>()
            .`in`("_id", attendanceIds)
            .findAll()
            .forEach { deletedAttendance ->
                deletedAttendance.deleteFromRealm()
            }
    }


    // Teacher
    private fun Realm.observeTeacher(localRealm: Realm): RealmResults<RealmTeacher> {
        val teachers = where<RealmTeacher>().findAll()
        teachers.load()

        this@SyncToLocalThread.teachers.clear()
        this@SyncToLocalThread.teachers.addAll(teachers.map { it.getKey() })

        localRealm.executeTransaction { localRealm ->
            insertTeacher(teachers, localRealm)
        }

        teachers.addChangeListener { results, changeSet ->
            handleTeacherChangeListener(results, changeSet, localRealm)
        }

        return teachers
    }

    private fun insertTeacher(teachers: RealmResults<RealmTeacher>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(teachers)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Teacher]", ex)
        }
    }

    /**
     * Example: recorded [k1, k2], and the results are now [k1, k2, k3] with only an insertion at
     * index 2. deletions is empty, so no delete transaction runs. The list becomes [k1, k2, k3],
     * and all three objects, not only k3, go to copyToRealmOrUpdate.
     */
    private fun handleTeacherChangeListener(teachers: RealmResults<RealmTeacher>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.teachers.getOrNull(it)
        }.toTypedArray()
        this.teachers.clear()
        teachers?.mapTo(this.teachers) { it.getKey() }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteTeacher(deletions, localRealm)
                }
            }
        }

        if (teachers != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(teachers)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Teacher]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Teacher]", ex)
                }
            }
        }
    }

    /**
     * Each local RealmTeacher whose _id matches is removed with deleteFromRealm inside the
     * handler's transaction.
     */
    private fun deleteTeacher(teacherIds: Array<String>, localRealm: Realm) {
        localRealm.where<RealmTeacher>()
            .`in`("_id", teacherIds)
            .findAll()
            .forEach { deletedTeacher ->
                deletedTeacher.deleteFromRealm()
            }
    }

    // Term
    private fun Realm.observeTerm(localRealm: Realm): RealmResults<RealmTerm> {
        val terms = where<RealmTerm>().findAll()
        terms.load()

        this@SyncToLocalThread.terms.clear()
        this@SyncToLocalThread.terms.addAll(terms.map { it.getKey() })

        localRealm.executeTransaction { localRealm ->
            insertTerm(terms, localRealm)
        }

        terms.addChangeListener { results, changeSet ->
            handleTermChangeListener(results, changeSet, localRealm)
        }

        return terms
    }

    private fun insertTerm(terms: RealmResults<RealmTerm>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(terms)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Term]", ex)
        }
    }

    /**
     * A notification that only modifies objects, such as a changed field on one term, still
     * reaches the full copy. copyToRealmOrUpdate overwrites the local term that has the same
     * primary key.
     */
    private fun handleTermChangeListener(terms: RealmResults<RealmTerm>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.terms.getOrNull(it)
        }.toTypedArray()
        this.terms.clear()
        terms?.mapTo(this.terms) { it.getKey() }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteTerm(deletions, localRealm)
                }
            }
        }

        if (terms != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(terms)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Term]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Term]", ex)
                }
            }
        }
    }

    /**
     * Matches local terms by _id against the resolved ids and removes each one with
     * deleteFromRealm.
     */
    private fun deleteTerm(termIds: Array<String>, localRealm: Realm) {
        localRealm.where<RealmTerm>()
            .`in`("_id", termIds)
            .findAll()
            .forEach { deletedTerm ->
                deletedTerm.deleteFromRealm()
            }
    }

    // Timetable
    private fun Realm.observeTimetable(localRealm: Realm): RealmResults<RealmTimetable> {
        val timetables = where<RealmTimetable>().findAll()
        timetables.load()

        this@SyncToLocalThread.timetables.clear()
        this@SyncToLocalThread.timetables.addAll(timetables.map { it.getKey() })

        localRealm.executeTransaction { localRealm ->
            insertTimetable(timetables, localRealm)
        }

        timetables.addChangeListener { results, changeSet ->
            handleTimetableChangeListener(results, changeSet, localRealm)
        }

        return timetables
    }

    private fun insertTimetable(timetables: RealmResults<RealmTimetable>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(timetables)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Timetable]", ex)
        }
    }

    /**
     * If two deletion indices resolve to the same key, the array holds it twice. The in query
     * still returns each matching local object once.
     */
    private fun handleTimetableChangeListener(timetables: RealmResults<RealmTimetable>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.timetables.getOrNull(it)
        }.toTypedArray()
        this.timetables.clear()
        timetables?.mapTo(this.timetables) { it.getKey() }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteTimetable(deletions, localRealm)
                }
            }
        }

        if (timetables != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(timetables)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Timetable]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Timetable]", ex)
                }
            }
        }
    }

    /**
     * Unlike the other delete functions, each matching local timetable is passed to refreshLessons
     * here; deleteFromRealm is not called.
     */
    private fun deleteTimetable(timetableIds: Array<String>, localRealm: Realm) {
        localRealm.where<RealmTimetable>()
            .`in`("_id", timetableIds)
            .findAll()
            .forEach { deletedTimetable ->
                deletedTimetable.refreshLessons()
            }
    }

    // Lesson
    private fun Realm.observeLesson(localRealm: Realm): RealmResults<RealmLesson> {
        val lessons = where<RealmLesson>().findAll()
        lessons.load()

        this@SyncToLocalThread.lessons.clear()
        this@SyncToLocalThread.lessons.addAll(lessons.map { it.id })

        localRealm.executeTransaction { localRealm ->
            insertLesson(lessons, localRealm)
        }

        lessons.addChangeListener { results, changeSet ->
            handleLessonChangeListener(results, changeSet, localRealm)
        }

        return lessons
    }

    private fun insertLesson(lessons: RealmResults<RealmLesson>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(lessons)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Lesson]", ex)
        }
    }

    /**
     * The delete transaction commits before the copy transaction starts. If the copy then fails,
     * the local Realm keeps the deletions but not the new data until a later notification copies
     * again.
     */
    private fun handleLessonChangeListener(lessons: RealmResults<RealmLesson>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.lessons.getOrNull(it)
        }.toTypedArray()
        this.lessons.clear()
        lessons?.mapTo(this.lessons) { it.id }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteLesson(deletions, localRealm)
                }
            }
        }

        if (lessons != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(lessons)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Lesson]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Lesson]", ex)
                }
            }
        }
    }

    /**
     * Each matching local lesson is handed to deleteLesson rather than deleteFromRealm.
     */
    private fun deleteLesson(lessonIds: Array<String>, localRealm: Realm) {
        localRealm.where<RealmLesson>()
            .`in`("_id", lessonIds)
            .findAll()
            .forEach { deletedLesson ->
                deletedLesson.deleteLesson()
            }
    }

    // LessonOccurrence
    private fun Realm.observeLessonOccurrence(localRealm: Realm): RealmResults<LessonOccurrenceRecord> {
        val lessonOccurrences = where<LessonOccurrenceRecord>().findAll()
        lessonOccurrences.load()

        this@SyncToLocalThread.lessonOccurrences.clear()
        // The occurrence id is recorded here and matched against the "_id" field of LessonOccurrenceRecord
        // in deleteLessonOccurrence.
        this@SyncToLocalThread.lessonOccurrences.addAll(lessonOccurrences.map { it.id })

        localRealm.executeTransaction { localRealm ->
            insertLessonOccurrence(lessonOccurrences, localRealm)
        }

        lessonOccurrences.addChangeListener { results, changeSet ->
            handleLessonOccurrenceChangeListener(results, changeSet, localRealm)
        }

        return lessonOccurrences
    }

    private fun insertLessonOccurrence(lessonOccurrences: RealmResults<LessonOccurrenceRecord>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(lessonOccurrences)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [LessonOccurrence]", ex)
        }
    }

    /**
     * Resolves deletions against lessonOccurrences. Both observeLessonOccurrence and the mapTo
     * below fill that list from it.id, so ids stay comparable across notifications.
     */
    private fun handleLessonOccurrenceChangeListener(lessonOccurrences: RealmResults<LessonOccurrenceRecord>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.lessonOccurrences.getOrNull(it)
        }.toTypedArray()
        this.lessonOccurrences.clear()
        lessonOccurrences?.mapTo(this.lessonOccurrences) { it.id }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteLessonOccurrence(deletions, localRealm)
                }
            }
        }

        if (lessonOccurrences != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(lessonOccurrences)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [LessonOccurrence]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [LessonOccurrence]", ex)
                }
            }
        }
    }

    /**
     * Removes each local LessonOccurrenceRecord whose _id is among the resolved ids, inside the
     * handler's transaction.
     */
    private fun deleteLessonOccurrence(lessonOccurrenceIds: Array<String>, localRealm: Realm) {
        localRealm.where<LessonOccurrenceRecord>()
            .`in`("_id", lessonOccurrenceIds)
            .findAll()
            .forEach { deletedLessonOccurrence ->
                deletedLessonOccurrence.deleteFromRealm()
            }
    }

    // Holiday
    private fun Realm.observeHoliday(localRealm: Realm): RealmResults<RealmHoliday> {
        val holidays = where<RealmHoliday>().findAll()
        holidays.load()

        this@SyncToLocalThread.holidays.clear()
        this@SyncToLocalThread.holidays.addAll(holidays.map { it.id })

        localRealm.executeTransaction { localRealm ->
            insertHoliday(holidays, localRealm)
        }

        holidays.addChangeListener { results, changeSet ->
            handleHolidayChangeListener(results, changeSet, localRealm)
        }

        return holidays
    }

    private fun insertHoliday(holidays: RealmResults<RealmHoliday>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(holidays)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Holiday]", ex)
        }
    }

    /**
     * The list is rebuilt on every notification, even when the size is unchanged. Only its order,
     * which matches the current results, matters for resolving the next notification's indices.
     */
    private fun handleHolidayChangeListener(holidays: RealmResults<RealmHoliday>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.holidays.getOrNull(it)
        }.toTypedArray()
        this.holidays.clear()
        holidays?.mapTo(this.holidays) { it.id }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteHoliday(deletions, localRealm)
                }
            }
        }

        if (holidays != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(holidays)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Holiday]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Holiday]", ex)
                }
            }
        }
    }

    /**
     * Removes matching local holidays one by one with deleteFromRealm.
     */
    private fun deleteHoliday(holidayIds: Array<String>, localRealm: Realm) {
        localRealm.where<RealmHoliday>()
            .`in`("_id", holidayIds)
            .findAll()
            .forEach { deletedHoliday ->
                deletedHoliday.deleteFromRealm()
            }
    }

    // Homework
    private fun Realm.observeHomework(localRealm: Realm): RealmResults<RealmHomework> {
        val homeworks = where<RealmHomework>().findAll()
        homeworks.load()

        this@SyncToLocalThread.homeworks.clear()
        this@SyncToLocalThread.homeworks.addAll(homeworks.map { it.id })

        localRealm.executeTransaction { localRealm ->
            insertHomework(homeworks, localRealm)
        }

        homeworks.addChangeListener { results, changeSet ->
            handleHomeworkChangeListener(results, changeSet, localRealm)
        }

        return homeworks
    }

    private fun insertHomework(homeworks: RealmResults<RealmHomework>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(homeworks)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Homework]", ex)
        }
    }

    /**
     * For a notification that carries only deletions, both transactions still run. The second one
     * rewrites every remaining homework with copyToRealmOrUpdate.
     */
    private fun handleHomeworkChangeListener(homeworks: RealmResults<RealmHomework>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.homeworks.getOrNull(it)
        }.toTypedArray()
        this.homeworks.clear()
        homeworks?.mapTo(this.homeworks) { it.id }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteHomework(deletions, localRealm)
                }
            }
        }

        if (homeworks != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(homeworks)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Homework]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Homework]", ex)
                }
            }
        }
    }

    /**
     * Looks up local RealmHomework objects by _id and removes each with deleteFromRealm.
     */
    private fun deleteHomework(homeworkIds: Array<String>, localRealm: Realm) {
        localRealm.where<RealmHomework>()
            .`in`("_id", homeworkIds)
            .findAll()
            .forEach { deletedHomework ->
                deletedHomework.deleteFromRealm()
            }
    }

    // Exam
    private fun Realm.observeExam(localRealm: Realm): RealmResults<ExamRealm> {
        val exams = where<ExamRealm>().findAll()
        exams.load()

        this@SyncToLocalThread.exams.clear()
        this@SyncToLocalThread.exams.addAll(exams.map { it.examId })

        localRealm.executeTransaction { localRealm ->
            insertExam(exams, localRealm)
        }

        exams.addChangeListener { results, changeSet ->
            handleExamChangeListener(results, changeSet, localRealm)
        }

        return exams
    }

    private fun insertExam(exams: RealmResults<ExamRealm>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(exams)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Exam]", ex)
        }
    }

    /**
     * Example: recorded [x1, x2, x3], results now [x1, x3] with deletions [1]. x2 is resolved and
     * removed locally, the list becomes [x1, x3], and both remaining exams are copied again.
     */
    private fun handleExamChangeListener(exams: RealmResults<ExamRealm>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.exams.getOrNull(it)
        }.toTypedArray()
        this.exams.clear()
        exams?.mapTo(this.exams) { it.examId }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteExam(deletions, localRealm)
                }
            }
        }

        if (exams != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(exams)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Exam]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Exam]", ex)
                }
            }
        }
    }

    /**
     * Removes each local ExamRealm whose _id is among the resolved ids.
     */
    private fun deleteExam(examIds: Array<String>, localRealm: Realm) {
        localRealm.where<ExamRealm>()
            .`in`("_id", examIds)
            .findAll()
            .forEach { deletedExam ->
                deletedExam.deleteFromRealm()
            }
    }

    // Reminder
    private fun Realm.observeReminder(localRealm: Realm): RealmResults<ReminderRealm> {
        val reminders = where<ReminderRealm>().findAll()
        reminders.load()

        this@SyncToLocalThread.reminders.clear()
        this@SyncToLocalThread.reminders.addAll(reminders.map { it.toReminder().id })

        localRealm.executeTransaction { localRealm ->
            insertReminder(reminders, localRealm)
        }

        reminders.addChangeListener { results, changeSet ->
            handleReminderChangeListener(results, changeSet, localRealm)
        }

        return reminders
    }

    private fun insertReminder(reminders: RealmResults<ReminderRealm>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(reminders)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Reminder]", ex)
        }
    }

    /**
     * Uses the same toReminder().id mapping as observeReminder, so the recorded list and the
     * refill below use the same id for each reminder.
     */
    private fun handleReminderChangeListener(reminders: RealmResults<ReminderRealm>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.reminders.getOrNull(it)
        }.toTypedArray()
        this.reminders.clear()
        reminders?.mapTo(this.reminders) { it.toReminder().id }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteReminder(deletions, localRealm)
                }
            }
        }

        if (reminders != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(reminders)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Reminder]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Reminder]", ex)
                }
            }
        }
    }

    /**
     * Removes each local ReminderRealm whose _id matches, inside the handler's transaction.
     */
    private fun deleteReminder(reminderIds: Array<String>, localRealm: Realm) {
        localRealm.where<ReminderRealm>()
            .`in`("_id", reminderIds)
            .findAll()
            .forEach { deletedReminder ->
                deletedReminder.deleteFromRealm()
            }
    }

    // Subject
    private fun Realm.observeSubject(localRealm: Realm): RealmResults<SubjectRealm> {
        val subjects = where<SubjectRealm>().findAll()
        subjects.load()

        this@SyncToLocalThread.subjects.clear()
        this@SyncToLocalThread.subjects.addAll(subjects.map { it.idValue })

        localRealm.executeTransaction { localRealm ->
            insertSubject(subjects, localRealm)
        }

        subjects.addChangeListener { results, changeSet ->
            handleSubjectChangeListener(results, changeSet, localRealm)
        }

        return subjects
    }

    private fun insertSubject(subjects: RealmResults<SubjectRealm>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(subjects)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Subject]", ex)
        }
    }

    /**
     * Subjects follow the same two-transaction order: delete by resolved idValue first, then copy
     * or update the full current set.
     */
    private fun handleSubjectChangeListener(subjects: RealmResults<SubjectRealm>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.subjects.getOrNull(it)
        }.toTypedArray()
        this.subjects.clear()
        subjects?.mapTo(this.subjects) { it.idValue }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteSubject(deletions, localRealm)
                }
            }
        }

        if (subjects != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(subjects)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Subject]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Subject]", ex)
                }
            }
        }
    }

    /**
     * Each matching local subject is passed to deleteRelated instead of deleteFromRealm.
     */
    private fun deleteSubject(subjectIds: Array<String>, localRealm: Realm) {
        localRealm.where<SubjectRealm>()
            .`in`("_id", subjectIds)
            .findAll()
            .forEach { deletedSubject ->
                deletedSubject.deleteRelated()
            }
    }

    // Grade
    private fun Realm.observeGrade(localRealm: Realm): RealmResults<GradeRealm> {
        val grades = where<GradeRealm>().findAll()
        grades.load()

        this@SyncToLocalThread.grades.clear()
        this@SyncToLocalThread.grades.addAll(grades.map { it.gradeId })

        localRealm.executeTransaction { localRealm ->
            insertGrade(grades, localRealm)
        }

        grades.addChangeListener { results, changeSet ->
            handleGradeChangeListener(results, changeSet, localRealm)
        }

        return grades
    }

    private fun insertGrade(grades: RealmResults<GradeRealm>, localRealm: Realm) {
        try {
            localRealm.copyToRealm(grades)
        } catch (ex: RealmPrimaryKeyConstraintException) {
            Log.e("RealmSyncToLocalThread", "Failed to insert [Grade]", ex)
        }
    }

    /**
     * Like the other handlers, this one quits the looper and returns without writing anything once
     * the thread has been interrupted. A notification already queued behind the stop request is
     * therefore dropped.
     */
    private fun handleGradeChangeListener(grades: RealmResults<GradeRealm>?, changeSet: OrderedCollectionChangeSet, localedRealm: Realm) {
        if (currentThread().isInterrupted) {
            Looper.myLooper()?.quit()
            return
        }

        val deletions = changeSet.deletions.asList().mapNotNull {
            this.grades.getOrNull(it)
        }.toTypedArray()
        this.grades.clear()
        grades?.mapTo(this.grades) { it.gradeId }

        when {
            deletions.isNotEmpty() -> {
                localedRealm.executeTransaction { localRealm ->
                    deleteGrade(deletions, localRealm)
                }
            }
        }

        if (grades != null) {
            localedRealm.executeTransaction { localRealm ->
                try {
                    localRealm.copyToRealmOrUpdate(grades)
                } catch (ex: RealmPrimaryKeyConstraintException) {
                    Log.e("RealmSyncToLocalThread", "Failed to insert [Grade]", ex)
                } catch (ex: Exception) {
                    Log.e("RealmSyncToLocalThread", "Unknown error occurred when inserting [Grade]", ex)
                }
            }
        }
    }

    /**
     * Removes each local GradeRealm whose _id is among the resolved ids, using deleteFromRealm
     * inside the transaction opened by handleGradeChangeListener.
     */
    private fun deleteGrade(gradeIds: Array<String>, localRealm: Realm) {
        localRealm.where<GradeRealm>()
            .`in`("_id", gradeIds)
            .findAll()
            .forEach { deletedGrade ->
                deletedGrade.deleteFromRealm()
            }
    }

    companion object
}
