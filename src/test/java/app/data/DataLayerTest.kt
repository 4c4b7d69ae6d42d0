/*
 * Runs records through the app's repositories and DAOs against one Realm file in the app's files
 * directory, all under user id "u1". Before every test, open inserts planner "p1", and every
 * fixture hangs off it. Each test writes, reads back, updates and deletes records, and checks that
 * deletes cascade to dependent records. DAO calls run on a worker thread through io. LiveData
 * results arrive only when the Robolectric main looper is idled by hand, so tests write inside io,
 * then idle, then assert. The Realm is closed after each test, and one test closes and reopens it
 * mid-way.
 */
package app.data

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import app.attendance.AttendanceDao
import app.attendance.ExamDao
import app.attendance.GradeDao
import app.attendance.HolidayDataSource
import app.attendance.HomeworkDao
import app.attendance.LessonDao
import app.attendance.LessonOccurrenceDao
import app.attendance.PlannerDao
import app.attendance.ReminderDao
import app.attendance.SubjectDao
import app.attendance.TeacherDao
import app.attendance.TermDao
import app.attendance.TimetableDao
import app.repository.AttendanceRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TermRepository
import app.repository.TimetableRepository
import io.realm.Realm
import io.realm.RealmConfiguration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.realm.EventRemindAt
import zalbevik.android.gradehelper.realm.EventStep
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonInstanceException
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.SubjectTarget
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.realm.TeacherField
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.realm.Timetable

/** Records stored and read back through the app's repositories and DAOs, over the Realm replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {
    private lateinit var context: Context
    /**
     * Kept so a test can reopen the same file after closing realm.
     */
    private lateinit var config: RealmConfiguration
    /**
     * Reassigned when a test reopens the file, so close() shuts whichever instance is current.
     */
    private lateinit var realm: Realm

    /**
     * Parent of every fixture; its id "p1" is the planner key most lookups pass.
     */
    private val planner = Planner("p1", "School", LocalDateTime.of(2026, 9, 1, 8, 0))
    /**
     * Term ids 1 and 2 become the stored ids. Only autumn survives the later upsertTerms.
     */
    private val autumn = Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))
    /**
     * Spring has a null name, so only autumn's name can appear in name lists.
     */
    private val spring = Term(2, planner, null, LocalDate.of(2027, 2, 1), LocalDate.of(2027, 6, 30))
    /**
     * Maths belongs to autumn only, and its target is keyed by autumn's id 1L. The test reads that
     * target back as 8.5.
     */
    private val maths = Subject("s1", planner, listOf(autumn), null, mapOf(1L to SubjectTarget(autumn, 8.5)),
        "Maths", 0xFF3366, "R1", null, LocalDateTime.of(2026, 9, 2, 10, 0))
    /**
     * Shared date for grades, attendance, homework, exams and reminders.
     */
    private val day = LocalDate.of(2026, 10, 5)

    @Before
    fun open() {
        context = ApplicationProvider.getApplicationContext()
        // Realm.init must run before getInstance can build the instance.
        Realm.init(context)
        // A fixed name under filesDir lets getInstance(config) reopen the same file later.
        config = RealmConfiguration.Builder().directory(context.filesDir).name("planner-test.realm").build()
        realm = Realm.getInstance(config)
        // Every fixture references p1, so the planner must exist before any test writes.
        io { PlannerRepository(context, PlannerDao(realm, "u1")).insertPlanner(planner) }
    }

    @After
    fun close() {
        realm.close()
    }

    /** Runs DAO calls off the main looper thread, as the app's coroutines do, and fails instead of hanging. */
    private fun <T> io(body: suspend () -> T): T {
        // Written by the worker thread. Thread.join makes that write visible here once the thread
        // has finished.
        var result: Result<T>? = null
        // runCatching also catches assertion errors thrown inside body. getOrThrow then rethrows
        // them on the test thread instead of losing them on the worker.
        val thread = Thread { result = runCatching { runBlocking { body() } } }
        thread.start()
        // Waits at most 20 000 ms.
        thread.join(20_000)
        // A thread still alive after the wait is reported with its stack trace, showing where it
        // blocked.
        check(!thread.isAlive) { "Timed out at:\n" + thread.stackTrace.joinToString("\n") }
        // Non-null here, because the check above guarantees the thread finished and assigned it.
        return result!!.getOrThrow()
    }

    /**
     * Always id "g1" in maths. Calls with another value therefore describe the same record, which
     * is what updateExistingGrade relies on.
     */
    private fun grade(value: Double, term: Term? = autumn) =
        Grade("g1", planner, maths, term, value, 2.0, Grade.GradeKind.ORAL, "quiz", day, null)

    @Test
    fun termsSubjectsGradesAndAttendance() {
        // Created outside io because both io blocks below use it.
        val subjects = SubjectRepository(context, SubjectDao(realm, "u1"))
        io {
            val terms = TermRepository(TermDao(realm, "u1"))
            assertTrue(terms.insertTerms(listOf(autumn, spring)))
            val stored = terms.getAllTerms()
            // Ids come back in insertion order, autumn first.
            assertEquals(listOf(1L, 2L), stored.map { it.id })
            assertEquals(autumn.start_on, stored[0].start_on)
            assertEquals(autumn.end_on, stored[0].end_on)
            // Replacing with fewer terms leaves the dropped one as a placeholder that reads as absent.
            assertTrue(terms.upsertTerms("p1", listOf(autumn)))
            assertEquals(listOf("Autumn"), TermDao(realm, "u1").getTermsByPlanner("p1").map { it.name })

            assertEquals("s1", subjects.insertSubject(maths))
            val subject = subjects.getSubjectByIds("s1", "p1")!!
            assertEquals("Maths", subject.name)
            // Targets are keyed by term id. Key 1L resolves to autumn's target of 8.5, and the 0.0
            // delta demands an exact match.
            assertEquals(8.5, subject.targets!![1L]!!.value!!, 0.0)
            // The subject's term list resolves to full Term objects, name included.
            assertEquals("Autumn", subject.terms!!.single().name)

            val grades = GradeRepository(GradeDao(realm, "u1"))
            assertEquals("g1", grades.insertGrade(grade(7.5)))
            assertEquals(7.5, grades.getGrade(planner, "g1")!!.value, 0.0)
            // Overwrites g1's value 7.5 with 9.0 instead of adding a second grade.
            assertTrue(grades.updateExistingGrade(grade(9.0)))
        }
        // Observation happens outside io because observeForever must be called on the main thread.
        val grades = GradeRepository(GradeDao(realm, "u1"))
        // Grades of subject "s1" in term 1L, delivered as LiveData.
        val byTerm = grades.getGradeFlowBySubject(planner, "s1", 1L)
        var seen: List<Grade>? = null
        val observer = Observer<List<Grade>> { seen = it }
        byTerm.observeForever(observer)
        // Idling the main looper delivers the query's first result to the observer.
        shadowOf(Looper.getMainLooper()).idle()
        // A single value of 9.0 shows the update replaced g1 rather than appending.
        assertEquals(listOf(9.0), seen!!.map { it.value })
        // Each grade's subject relation is resolved when read from the live list.
        assertEquals("Maths", seen!!.single().subject!!.name)
        byTerm.removeObserver(observer)

        io {
            val attendance = AttendanceRepository(AttendanceDao(realm, "u1"))
            val absent = Attendance("a1", planner, Attendance.AttendanceStatus.ABSENT, day.atTime(8, 0), false, null)
            assertEquals("a1", attendance.insertAttendance(absent))
            // A second write with the same id "a1" replaces the record, setting the flag and
            // remarks "ill".
            assertTrue(attendance.updateExistingAttendance(Attendance("a1", planner, Attendance.AttendanceStatus.ABSENT, day.atTime(8, 0), true, "ill")))
            assertEquals("ill", attendance.getAttendance("p1", "a1")!!.remarks)
            assertTrue(AttendanceDao(realm, "u1").deleteAttendance(absent))
            // After the DAO delete, the repository lookup by planner and id finds nothing.
            assertNull(attendance.getAttendance("p1", "a1"))

            // Deleting a subject takes its grades with it.
            assertTrue(SubjectDao(realm, "u1").deleteSubject(maths))
            assertNull(subjects.getSubjectByIds("s1", "p1"))
            // g1 was maths' only grade, so nothing remains anywhere.
            assertTrue(grades.getAllGrades().isEmpty())
        }
    }

    @Test
    fun teachersHomeworkExamsAndReminders() = io {
        val teachers = TeacherRepository(TeacherDao(realm, "u1"))
        // The teacher carries one phone field, checked to survive the update below.
        val ada = Teacher("t1", planner, "Ada", "Lovelace", false, null, null, listOf(TeacherField(TeacherField.Type.PHONE, "123")))
        assertEquals("t1", teachers.insertTeacher(ada))
        // fullName joins the first and last names with a single space.
        assertEquals("Ada Lovelace", teachers.getTeacher("p1", "t1")!!.fullName)
        // Teacher(ada) builds a separate instance to flip isFavorite on. updateTeacher returns the
        // number of records changed, here 1.
        assertEquals(1, teachers.updateTeacher(Teacher(ada).apply { isFavorite = true }))
        val favourite = teachers.getTeacher("p1", "t1")!!
        assertTrue(favourite.isFavorite)
        assertEquals(TeacherField.Type.PHONE, favourite.fields!!.single().type)
        assertTrue(TeacherDao(realm, "u1").deleteTeacher(ada))
        assertTrue(teachers.getAllTeachers().isEmpty())

        val homeworkDao = HomeworkDao(realm, "u1")
        // The homework carries one metadata field, one reminder and one step, each read back
        // below.
        val reading = Homework("h1", planner, null, "Read", day, null, false, "ch. 2", null,
            listOf(EventField(EventField.Type.URL, "https://example.org")),
            listOf(EventRemindAt(day, LocalTime.of(9, 30, 45))), listOf(EventStep("part 1", null)))
        assertEquals("h1", homeworkDao.insertHomework(reading))
        val read = homeworkDao.getHomework("p1", "h1")!!
        assertEquals("part 1", read.steps!!.single().title)
        // A reminder stored at 9:30:45 reads back as 9:30, so seconds are dropped.
        assertEquals(LocalTime.of(9, 30), read.remindAtList!!.single().time)
        assertEquals(EventField.Type.URL, read.metadata!!.single().type)
        val done = LocalDateTime.of(2026, 10, 4, 18, 0)
        // completeHomework returns the updated record, whose completedOn is the time passed in.
        assertEquals(done, homeworkDao.completeHomework(reading, done)!!.completedOn)
        // A range from day to day still returns h1, so both bounds are inclusive.
        assertEquals(listOf("h1"), homeworkDao.getHomeworkBetween("p1", day, day).map { it.id })
        assertTrue(homeworkDao.deleteHomework(reading))
        assertNull(homeworkDao.getHomework("p1", "h1"))

        val examDao = ExamDao(realm, "u1")
        val algebra = Exam("e1", planner, null, "Algebra", day, LocalTime.of(10, 0), 90, Exam.Category.WRITTEN,
            false, null, null, null, null, null)
        assertEquals("e1", examDao.insertExam(algebra))
        // Changing only the title and archive flag through copy leaves category and duration as
        // stored, as the asserts below confirm.
        assertEquals(1, examDao.updateExam(algebra.copy(title = "Algebra II", isArchived = true)))
        val exam = examDao.getExam("p1", "e1")!!
        assertEquals("Algebra II", exam.title)
        assertEquals(Exam.Category.WRITTEN, exam.category)
        assertEquals(90, exam.duration)
        assertTrue(exam.isArchived)
        assertTrue(examDao.deleteExam(exam))
        assertTrue(examDao.getAllExams().isEmpty())

        val reminderDao = ReminderDao(realm, "u1")
        val call = Reminder("r1", planner, "Call", day, LocalTime.of(12, 0), null, 1, false, null, null, null, null)
        assertEquals("r1", reminderDao.insertReminder(call))
        // updateTime splits the LocalDateTime into the reminder's separate date and time fields.
        val moved = reminderDao.updateTime(call, LocalDateTime.of(2026, 10, 7, 15, 30))!!
        assertEquals(LocalDate.of(2026, 10, 7), moved.date)
        assertEquals(LocalTime.of(15, 30), moved.time)
        // The reminder moved two days past day, so a query starting the day after day still finds
        // it.
        assertEquals(listOf("r1"), reminderDao.getOnOrAfter("p1", LocalDate.of(2026, 10, 6)).map { it.id })
        assertTrue(reminderDao.deleteReminder(call))
        // After deletion, the planner-and-id lookup returns null.
        assertNull(reminderDao.getByPlannerAndId("p1", "r1"))
    }

    /**
     * Shared by the timetable tests. Its week-name map is mutable, yet it must read back equal to
     * an immutable map with the same entries.
     */
    private val timetable = Timetable("tt1", planner, "Main", 0x2266AA, Timetable.Granularity.PERIOD, 8,
        LocalDateTime.of(2026, 9, 1, 9, 0), Timetable.TimetableType.WEEKLY, LocalDate.of(2026, 9, 1),
        LocalDate.of(2027, 6, 30), 2, LocalDate.of(2026, 8, 31), 1, mutableMapOf(0 to "A", 1 to "B"), 0,
        LocalDate.of(2026, 8, 31), mutableListOf(1, 2, 3, 4, 5))

    @Test
    fun timetableWithLessonOccurrenceExceptionAndHolidays() = io {
        val timetables = TimetableRepository(context, TimetableDao(realm, "u1"))
        assertEquals("tt1", timetables.insertTimetable(timetable))
        val stored = TimetableDao(realm, "u1").getTimetable("p1", "tt1")!!
        // Start and end dates, week names and granularity all survive storage.
        assertEquals(timetable.startDate, stored.startDate)
        assertEquals(timetable.endDate, stored.endDate)
        assertEquals(mapOf(0 to "A", 1 to "B"), stored.weekNamesByIndexOfWeek)
        assertEquals(Timetable.Granularity.PERIOD, stored.timeFormat)

        val lessons = LessonDao(realm, "u1")
        // Lesson "l1" sits in timetable "tt1" with no subject.
        val lesson = Lesson("l1", timetable, null, "Maths", 3, "R2", "bring ruler", null, null, null)
        assertEquals("l1", lessons.insertLesson(lesson))
        val cancelled = LocalDate.of(2026, 10, 12)
        // A weekly pattern on days 1 and 3, plus one exception keyed by the cancelled date's ISO
        // string. The same key string is used to look the exception up again.
        val occurrence = LessonOccurrence("o1", "l1", day, 0, 1, null, null, 2, 3, true,
            RecurringPattern(RecurringPattern.RecurringType.WEEKLY, 0, null, setOf(1, 3)),
            mapOf(cancelled.toString() to LessonInstanceException(false, true, cancelled, null, null, null, null, null)))
        val occurrences = LessonOccurrenceDao(realm, "u1")
        // insertOccurrences returns the ids it stored, in list order.
        assertEquals(listOf("o1"), occurrences.insertOccurrences(listOf(occurrence)))
        val read = occurrences.getByLessonId("l1").single()
        assertEquals(setOf(1, 3), read.recurringPattern!!.daysOfWeek)
        assertEquals(2, read.timeStartInPeriods)
        assertTrue(read.instanceExceptions!![cancelled.toString()]!!.isCancelled)
        // Looking a lesson up by timetable id and lesson id also attaches its occurrences.
        val withOccurrences = lessons.getLesson("tt1", "l1")!!
        assertEquals("R2", withOccurrences.room)
        assertEquals(listOf("o1"), withOccurrences.occurrences!!.map { it.id })
        // Deleting the lesson deletes its occurrences.
        assertTrue(lessons.deleteLesson(lesson))
        assertTrue(occurrences.getByLessonId("l1").isEmpty())

        val holidays = HolidayRepository(context, HolidayDataSource(realm, "u1"))
        val winter = Holiday("hol1", planner, "Winter", LocalDate.of(2026, 12, 21), LocalDate.of(2027, 1, 3), true)
        // getHolidayId also stores the holiday: the update and the planner listing that follow
        // find it.
        assertEquals("hol1", holidays.getHolidayId(winter))
        assertTrue(holidays.updateExistingHoliday(winter.copy(name = "Winter break")))
        // The update kept id hol1, so the planner still lists exactly one holiday, now renamed.
        assertEquals(listOf("Winter break"), holidays.getHolidaysForPlanner("p1").map { it.name })
        assertTrue(holidays.deleteHoliday(winter))
        assertTrue(holidays.getHolidays().isEmpty())
    }

    /** A stored lesson reads back with the time it was created. */
    @Test
    fun lessonKeepsItsCreationTime() = io {
        TimetableDao(realm, "u1").insertTimetable(timetable)
        val created = LocalDateTime.of(2026, 9, 3, 14, 30)
        LessonDao(realm, "u1").insertLesson(Lesson("l1", timetable, null, "Maths", 3, null, null, null, null, created))
        // createdOn is read back through getLesson, not only kept on the inserted object.
        assertEquals(created, LessonDao(realm, "u1").getLesson("tt1", "l1")!!.createdOn)
    }

    @Test
    fun duplicatedPlannerGetsLinkedCopiesAndDeletingItLeavesTheOriginal() = io {
        // Builds a linked graph under p1: term, subject, grade, timetable, and a lesson pointing
        // at maths.
        TermRepository(TermDao(realm, "u1")).insertTerms(listOf(autumn))
        SubjectDao(realm, "u1").insertSubject(maths)
        GradeDao(realm, "u1").insert(grade(6.0))
        TimetableDao(realm, "u1").insertTimetable(timetable)
        LessonDao(realm, "u1").insertLesson(Lesson("l1", timetable, maths, "Maths", 3, null, null, null, null, null))

        val plannerDao = PlannerDao(realm, "u1")
        // getPlanner(planner) returns a planner with a new id and the same name. The assertions
        // below show that every linked record was copied under it.
        val copy = plannerDao.getPlanner(planner)!!
        assertNotEquals("p1", copy.id)
        assertEquals("School", copy.name)
        // The copied subject's term belongs to the copy, not to p1.
        val copiedSubject = SubjectDao(realm, "u1").fetchSubjectsByPlanner(copy.id).single()
        assertNotEquals("s1", copiedSubject.id)
        assertEquals(copy.id, copiedSubject.terms!!.single().planner!!.id)
        val copiedGrade = GradeDao(realm, "u1").getAllByPlanner(copy.id).single()
        assertEquals(copiedSubject.id, copiedGrade.subject!!.id)
        // The one lesson whose id is not "l1" is the copy.
        val copiedLesson = LessonDao(realm, "u1").getAllLessons().single { it.id != "l1" }
        // The copy is re-linked to the copied subject and to a timetable under the copied planner.
        assertEquals(copiedSubject.id, copiedLesson.subject!!.id)
        assertEquals(copy.id, copiedLesson.timetable!!.planner!!.id)

        // Deleting the copy removes only the copied records; each original id is still the only
        // one listed.
        assertTrue(PlannerRepository(context, plannerDao).deletePlanner(copy.id))
        assertEquals(listOf("p1"), plannerDao.getAllPlanners().map { it.id })
        assertEquals(listOf("s1"), SubjectDao(realm, "u1").fetchAllSubjects().map { it.id })
        assertEquals(listOf("g1"), GradeDao(realm, "u1").getAll().map { it.id })
        assertEquals(listOf("l1"), LessonDao(realm, "u1").getAllLessons().map { it.id })
    }

    @Test
    fun recordsSurviveClosingAndReopeningTheFileAndLiveListsFollowChanges() {
        // Written before closing, so the reopened instance must read it from the file.
        io { SubjectDao(realm, "u1").insertSubject(maths) }
        realm.close()
        // Reassigned so that close() in @After closes the reopened instance.
        realm = Realm.getInstance(config)
        io {
                assertEquals(listOf("School"), PlannerDao(realm, "u1").getAllPlanners().map { it.name })
                assertEquals("Maths", SubjectDao(realm, "u1").fetchSubject("p1", "s1")!!.name)
        }

        val planners = PlannerRepository(context, PlannerDao(realm, "u1"))
        var names: List<String>? = null
        val observer = Observer<List<Planner>> { list -> names = list.map { it.name } }
        planners.plannersLive.observeForever(observer)
        // The first idle delivers the initial list, holding only p1.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("School"), names)
        io {
                // Planner "p2" has a null third argument.
                planners.insertPlanner(Planner("p2", "Music", null))
                planners.getAllPlanners() // queued after the insert, so its commit is done
        }
        // This idle delivers the list as changed by the insert.
        shadowOf(Looper.getMainLooper()).idle()
        // The live list keeps insertion order.
        assertEquals(listOf("School", "Music"), names)
        planners.plannersLive.removeObserver(observer)
    }
}
