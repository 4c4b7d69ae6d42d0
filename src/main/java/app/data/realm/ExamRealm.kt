/*
 * Persists an exam as a Realm object, flattening its planner, subject, metadata fields, reminders
 * and steps into nested Realm objects and lists. Date, time, creation time and category are held
 * as text and an int code behind typed accessors. toModel() rebuilds the Exam from these fields,
 * and copy() feeds that result back through the constructor.
 */
package app.data.realm

import app.data.DateTimes
import zalbevik.android.gradehelper.realm.Exam
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

open class ExamRealm() : RealmObject() {
    @PrimaryKey @RealmField("_id")
    var examId: String = ""
    var title: String = ""
    var planner: PlannerRecord? = null
    var subject: SubjectRealm? = null
    var room: String = ""
    private var dateText: String? = null
    private var timeText: String? = null
    private var score: Int? = null
    var weight: Int? = null
    var isCompleted: Boolean = false
    var notes: String? = null
    var eventFields: RealmList<EventFieldRealm>? = null
    var remindAts: RealmList<RemindAtRealm>? = null
    var steps: RealmList<StepRealm>? = null
    private var dateTimeText: String? = null

    /**
     * The class name goes into title and is handed to the nested planner and subject. The exam's
     * title goes into room, its duration into weight and its category code into score.
     */
    constructor(exam: Exam, className: String?) : this() {
        title = className.orEmpty()
        examId = exam.id
        room = exam.title
        setDate(exam.date)
        setTime(exam.startTime)
        weight = exam.duration
        setType(exam.category)
        isCompleted = exam.isArchived
        notes = exam.note
        setDateTime(exam.createdOn)
        planner = exam.planner?.let { PlannerRecord(it, className) }
        subject = exam.subject?.let { SubjectRealm(it, className) }
        // The constructor always creates each of the three lists, leaving it empty when the exam's
        // list is null, so a newly built object holds no null lists.
        eventFields = RealmList<EventFieldRealm>().apply {
            exam.metadata?.let { eventFields ->
                addAll(eventFields.map { EventFieldRealm(it) })
            }
        }
        remindAts = RealmList<RemindAtRealm>().apply {
            exam.remindAtList?.let { inputRemindAts ->
                addAll(inputRemindAts.map { RemindAtRealm(it) })
            }
        }
        steps = RealmList<StepRealm>().apply {
            exam.steps?.let { inputSteps ->
                addAll(inputSteps.map { StepRealm(it) })
            }
        }
    }

    /**
     * Null when no category code is stored.
     */
    val type: Exam.Category?
        get() = score?.let { Exam.Category.fromCode(it) }

    /**
     * Falls back to LocalDate.MIN when DateTimes.parseDate returns null.
     */
    val date: LocalDate
        get() = DateTimes.parseDate(dateText) ?: LocalDate.MIN

    val time: LocalTime?
        get() = DateTimes.parseTime(timeText)

    fun setType(type: Exam.Category?) {
        score = type?.code
    }

    fun setDate(date: LocalDate) {
        dateText = date.toString()
    }

    fun setTime(time: LocalTime?) {
        timeText = DateTimes.formatTime(time)
    }

    fun setDateTime(time: LocalDateTime?) {
        dateTimeText = DateTimes.formatDateTime(time)
    }

    val dateTime: LocalDateTime?
        get() = DateTimes.parseDateTime(dateTimeText)

    fun copy() = ExamRealm(toModel(), title)

    /**
     * Event fields come back as a read-only list, while reminders and steps come back as mutable
     * lists. Each is null only when the stored list is null.
     */
    fun toModel(): Exam = Exam(
        examId,
        planner?.toPlanner(),
        subject?.toSubject(),
        room,
        date,
        time,
        weight,
        type,
        isCompleted,
        notes,
        dateTime,
        eventFields?.map { it.toModel() },
        remindAts?.map { it.toModel() }?.toMutableList(),
        steps?.map { it.toModel() }?.toMutableList()
    )

    companion object
}
