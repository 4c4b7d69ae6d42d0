package app.data.realm

import app.data.DateTimes
import app.data.toRealmList
import zalbevik.android.gradehelper.realm.Planner
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

open class PlannerRecord() : RealmObject() {
    @PrimaryKey
    private var _id: String = ""

    private var ownerId: String = ""
    private var name: String = ""

    private var dateText: String? = null

    /**
     * The copy keeps the source _id. duplicate() replaces it with a fresh UUID before anything is
     * saved.
     */
    constructor(model: PlannerRecord) : this() {
        this._id = model._id
        this.ownerId = model.ownerId
        this.name = model.name
        setStartDateTime(model.getStartDateTime())
    }

    constructor(planner: Planner, ownerId: String?) : this() {
        this._id = planner.id
        this.ownerId = ownerId ?: ""
        this.name = planner.name
        setStartDateTime(planner.createdOn)
    }

    fun setStartDateTime(time: LocalDateTime?) {
        dateText = DateTimes.formatDateTime(time)
    }

    fun getStartDateTime(): LocalDateTime = DateTimes.parseDateTime(dateText)

    fun getIdGetter(): String = _id

    /**
     * Each record linked to this planner is copied and given a new random id. Its references are
     * then pointed at the copies. All copies go together to the single call at the end.
     */
    fun duplicate(): PlannerRecord {
        val duplicate = PlannerRecord(this)

        duplicate._id = UUID.randomUUID().toString()

        // Each map is keyed by the source record's key, captured before any copy's id changes, so
        // the later lookups by the old keys still find the copies.
        val termsClone = z0().v1(RealmTerm::class.java)
            .i("planner._id", _id)
            .k()
            .associate { Pair(it.keyValue, it.copy()) }
        val subjectsClone = z0().v1(RealmSubject::class.java)
            .i("planner._id", _id)
            .k()
            .associate { Pair(it.idValue, it.copy()) }
        val teachersClone = z0().v1(RealmTeacher::class.java)
            .i("planner._id", _id)
            .k()
            .associate { Pair(it.primaryKey, it.copy()) }
        val timetablesClone = z0().v1(RealmTimetable::class.java)
            .i("planner._id", _id)
            .k()
            .associate { Pair(it.keyValue, it.copy()) }
        // Lessons are found through their timetable's planner, not a direct planner field.
        val lessonsClone = z0().v1(RealmLesson::class.java)
            .i("timetable.planner._id", _id)
            .k()
            .associate { Pair(it.idValue, it.copy()) }

        // Terms get no random id here, unlike the other copied records.
        termsClone.values.forEach { it.setPlannerAndUpdateKey(duplicate) }

        subjectsClone.values.forEach { subject ->
            subject.setIdFrom(UUID.randomUUID().toString())
            subject.assignPlanner(duplicate)
            subject.assignTeachers(
                subject.termItems?.mapNotNull { termsClone[it.keyValue] }?.toRealmList(),
            )
            subject.assignTerms(
                subject.teacherItems?.mapNotNull { teachersClone[it.primaryKey] }?.toRealmList(),
            )
        }

        teachersClone.values.forEach { teacher ->
            teacher.setKeyChecked(UUID.randomUUID().toString())
            teacher.setPlannerValue(duplicate)
        }

        timetablesClone.values.forEach { timetable ->
            timetable.setKeyChecked(UUID.randomUUID().toString())
            timetable.setPlannerChecked(duplicate)
        }

        lessonsClone.values.forEach { lesson ->
            lesson.setIdRaw(UUID.randomUUID().toString())
            lesson.setTimetableRef(lesson.timetableObject?.let { timetablesClone[it.keyValue] })
            lesson.setSubjectRef(lesson.subjectObject?.let { subjectsClone[it.idValue] })
            lesson.setTeachersRef(
                lesson.teacherList?.mapNotNull { teachersClone[it.primaryKey] }?.toRealmList(),
            )
        }

        val attendances = z0().v1(AttendanceRealm::class.java)
            .i("planner._id", _id)
            .k()
            .map {
                it.copy().apply {
                    setEventIdOrEmpty(UUID.randomUUID().toString())
                    setPlannerLink(duplicate)
                }
            }

        val homework = z0().v1(RealmHomework::class.java)
            .i("planner._id", _id)
            .k()
            .map {
                it.copy().apply {
                    setIdRaw(UUID.randomUUID().toString())
                    setPlannerRef(duplicate)
                    setSubjectRef(subjectObject?.idValue?.let { subjectId -> subjectsClone[subjectId] })
                }
            }

        val exams = z0().v1(ExamRealm::class.java)
            .i("planner._id", _id)
            .k()
            .map { exam ->
                exam.copy().apply {
                    setExamIdOrEmpty(UUID.randomUUID().toString())
                    setPlannerLink(duplicate)
                    setSubjectLink(subject?.idValue?.let { subjectsClone[it] })
                }
            }

        val reminders = z0().v1(ReminderRealm::class.java)
            .i("planner._id", _id)
            .k()
            .map { reminder ->
                reminder.copy().apply {
                    setIdValue(UUID.randomUUID().toString())
                    assignPlanner(duplicate)
                }
            }

        val grades = z0().v1(GradeRealm::class.java)
            .i("planner._id", _id)
            .k()
            .map { grade ->
                grade.copy().apply {
                    setGradeId(UUID.randomUUID().toString())
                    setPlannerRef(duplicate)
                    setSubjectRef(subject?.idValue?.let { subjectsClone[it] })
                    setTermRef(termLink?.keyValue?.let { termsClone[it] })
                }
            }

        // Only occurrences whose lesson reaches this planner through its timetable are copied.
        // Occurrences with no lesson are left out.
        val lessonOccurrences = z0().v1(LessonOccurrenceRecord::class.java)
            .i("lesson.timetable.planner._id", _id)
            .k()
            .map { occurrence ->
                occurrence.copy().apply {
                    id = UUID.randomUUID().toString()
                    // copy() set lesson to the source's lesson, so its idValue is an old key. The
                    // result is null when that lesson is not in lessonsClone.
                    lesson = lesson?.let { lessonsClone[it.idValue] }
                }
            }

        val holidays = z0().v1(RealmHoliday::class.java)
            .i("planner._id", _id)
            .k()
            .map { holiday ->
                holiday.copy().apply {
                    setIdRaw(UUID.randomUUID().toString())
                    setPlannerRef(duplicate)
                }
            }

        // The new planner is listed first, before the records that point to it.
        val itemsToCommit = buildList<RealmObject> {
            add(duplicate)
            addAll(termsClone.values)
            addAll(subjectsClone.values)
            addAll(teachersClone.values)
            addAll(timetablesClone.values)
            addAll(lessonsClone.values)
            addAll(attendances)
            addAll(homework)
            addAll(exams)
            addAll(reminders)
            addAll(grades)
            addAll(lessonOccurrences)
            addAll(holidays)
        }

        z0().H0(itemsToCommit)

        return duplicate
    }

    /**
     * Subjects go first, each through deleteRelated(). Timetables are not deleted in bulk here.
     * Each gets refreshLessons() instead.
     */
    fun deleteCascade() {
        z0().v1(RealmSubject::class.java)
            .i("planner._id", _id)
            .k()
            .forEach { subject ->
                subject.deleteRelated()
            }
        z0().v1(RealmTerm::class.java).i("planner._id", _id).k().b()
        z0().v1(AttendanceRealm::class.java).i("planner._id", _id).k().b()
        z0().v1(GradeRealm::class.java).i("planner._id", _id).k().b()
        z0().v1(RealmTeacher::class.java).i("planner._id", _id).k().b()
        z0().v1(RealmHomework::class.java).i("planner._id", _id).k().b()
        z0().v1(ExamRealm::class.java).i("planner._id", _id).k().b()
        z0().v1(ReminderRealm::class.java).i("planner._id", _id).k().b()
        z0().v1(RealmTimetable::class.java).i("planner._id", _id).k().forEach { timetable ->
            timetable.refreshLessons()
        }
        z0().v1(RealmHoliday::class.java).i("planner._id", _id).k().b()
        // This runs last, after every query above has filtered by this record's _id.
        x0()
    }

    /**
     * ownerId is not carried into the Planner.
     */
    fun toPlanner(): Planner = Planner(_id, name, getStartDateTime())

    companion object
}
