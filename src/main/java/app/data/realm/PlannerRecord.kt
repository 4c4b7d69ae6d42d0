/*
 * Stores a planner in Realm and can clone or delete everything that belongs to it. duplicate
 * copies this record under a fresh UUID, then queries each related type by this planner's _id and
 * copies it. It gives most copies new ids and repoints their links at the cloned planner and at
 * cloned siblings, using maps keyed by the source objects' ids. All copies are then written with a
 * single insertOrUpdate. deleteCascade walks the same related types and removes this planner last.
 * Both use the object's realm, so they need a managed record and an open write transaction.
 */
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

    /**
     * Stored as text through DateTimes. getStartDateTime parses it back and can return null.
     */
    private var dateText: String? = null

    /**
     * The copy constructor keeps the same _id. duplicate replaces it right after construction.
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

    fun getStartDateTime(): LocalDateTime? = DateTimes.parseDateTime(dateText)

    fun getIdGetter(): String = _id

    fun duplicate(): PlannerRecord {
        val duplicate = PlannerRecord(this)

        duplicate._id = UUID.randomUUID().toString()

        // Each clone map is built from query results before any links change. Its keys are the
        // source objects' ids, so the later loops can swap a link for its cloned counterpart by
        // looking up that id.
        val termsClone = realm.where(RealmTerm::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .associate { Pair(it.getKey(), it.copy()) }
        val subjectsClone = realm.where(SubjectRealm::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .associate { Pair(it.idValue, it.copy()) }
        val teachersClone = realm.where(RealmTeacher::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .associate { Pair(it.getKey(), it.copy()) }
        val timetablesClone = realm.where(RealmTimetable::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .associate { Pair(it.getKey(), it.copy()) }
        val lessonsClone = realm.where(RealmLesson::class.java)
            .equalTo("timetable.planner._id", _id)
            .findAll()
            .associate { Pair(it.id, it.copy()) }

        termsClone.values.forEach { it.setPlanner(duplicate) }

        // A subject's term and teacher links are resolved through the clone maps. Any linked item
        // with no clone in this planner is dropped by mapNotNull.
        subjectsClone.values.forEach { subject ->
            subject.setIdFrom(UUID.randomUUID().toString())
            subject.assignPlanner(duplicate)
            subject.assignTerms(
                subject.termItems?.mapNotNull { termsClone[it.getKey()] }?.toRealmList(),
            )
            subject.assignTeachers(
                subject.teacherItems?.mapNotNull { teachersClone[it.getKey()] }?.toRealmList(),
            )
        }

        teachersClone.values.forEach { teacher ->
            teacher.setKey(UUID.randomUUID().toString())
            teacher.setPlanner(duplicate)
        }

        timetablesClone.values.forEach { timetable ->
            timetable.setKey(UUID.randomUUID().toString())
            timetable.setPlanner(duplicate)
        }

        // A lesson's timetable and subject become null if no clone exists for them. Teachers that
        // cannot be matched are dropped from the list.
        lessonsClone.values.forEach { lesson ->
            lesson.id = UUID.randomUUID().toString()
            lesson.timetable = lesson.timetable?.let { timetablesClone[it.getKey()] }
            lesson.subject = lesson.subject?.let { subjectsClone[it.idValue] }
            lesson.teachers =
                lesson.teachers?.mapNotNull { teachersClone[it.getKey()] }?.toRealmList()
        }

        // Attendances, homework, exams, reminders, grades and holidays are copied and given new
        // ids in one pass. Homework, exams and grades also remap their subject through
        // subjectsClone by idValue, and grades remap their term through termsClone.
        val attendances = realm.where(AttendanceRealm::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .map {
                it.copy().apply {
                    eventId = UUID.randomUUID().toString()
                    planner = duplicate
                }
            }

        val homework = realm.where(RealmHomework::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .map {
                it.copy().apply {
                    id = UUID.randomUUID().toString()
                    planner = duplicate
                    subject = subject?.idValue?.let { subjectId -> subjectsClone[subjectId] }
                }
            }

        val exams = realm.where(ExamRealm::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .map { exam ->
                exam.copy().apply {
                    examId = UUID.randomUUID().toString()
                    planner = duplicate
                    subject = subject?.idValue?.let { subjectsClone[it] }
                }
            }

        val reminders = realm.where(ReminderRealm::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .map { reminder ->
                reminder.copy().apply {
                    setIdValue(UUID.randomUUID().toString())
                    assignPlanner(duplicate)
                }
            }

        val grades = realm.where(GradeRealm::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .map { grade ->
                grade.copy().apply {
                    gradeId = UUID.randomUUID().toString()
                    planner = duplicate
                    subject = subject?.idValue?.let { subjectsClone[it] }
                    term = term?.getKey()?.let { termsClone[it] }
                }
            }

        // Occurrences have no direct planner link, so they are found through
        // lesson.timetable.planner. The copy keeps the original RealmLesson until the lookup below
        // swaps it for its clone, or for null if no clone exists.
        val lessonOccurrences = realm.where(LessonOccurrenceRecord::class.java)
            .equalTo("lesson.timetable.planner._id", _id)
            .findAll()
            .map { occurrence ->
                occurrence.copy().apply {
                    id = UUID.randomUUID().toString()
                    lesson = lesson?.let { lessonsClone[it.id] }
                }
            }

        val holidays = realm.where(RealmHoliday::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .map { holiday ->
                holiday.copy().apply {
                    id = UUID.randomUUID().toString()
                    planner = duplicate
                }
            }

        // Everything is collected into one list so it is written with a single insertOrUpdate.
        // Each object is inserted or overwritten by its primary key.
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

        realm.insertOrUpdate(itemsToCommit)

        return duplicate
    }

    /**
     * Subjects and timetables are not removed by a query here. Instead, each subject gets
     * deleteRelated and each timetable gets refreshLessons, while every other related type is
     * deleted outright by its planner._id filter.
     */
    fun deleteCascade() {
        realm.where(SubjectRealm::class.java)
            .equalTo("planner._id", _id)
            .findAll()
            .forEach { subject ->
                subject.deleteRelated()
            }
        realm.where(RealmTerm::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        realm.where(AttendanceRealm::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        realm.where(GradeRealm::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        realm.where(RealmTeacher::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        realm.where(RealmHomework::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        realm.where(ExamRealm::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        realm.where(ReminderRealm::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        realm.where(RealmTimetable::class.java).equalTo("planner._id", _id).findAll().forEach { timetable ->
            timetable.refreshLessons()
        }
        realm.where(RealmHoliday::class.java).equalTo("planner._id", _id).findAll().deleteAllFromRealm()
        // The planner is deleted last, because every query above filters on its _id.
        deleteFromRealm()
    }

    /**
     * Builds the domain model from the stored id, name and parsed start time. The ownerId is not
     * included.
     */
    fun toPlanner(): Planner = Planner(_id, name, getStartDateTime())

    companion object
}
