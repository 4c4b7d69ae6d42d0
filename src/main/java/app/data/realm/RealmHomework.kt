/*
 * Persists a Homework as a user-owned Realm object, with dates held as strings and metadata,
 * remind-at entries and steps held as RealmLists of their own Realm types. The secondary
 * constructor converts each nested model, including planner and subject records tagged with the
 * same user id. toHomework maps them back through toModel, toPlanner and toSubject. copy goes
 * through the model and back again, which gives an unmanaged instance with fresh nested objects.
 */
package app.data.realm

import app.data.DateTimes.format
import app.data.DateTimes.parseDate
import app.data.DateTimes.parseDateTime
import zalbevik.android.gradehelper.realm.Homework
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate
import java.time.LocalDateTime

internal open class RealmHomework(
        @PrimaryKey @RealmField("_id") var id: String = "",
        var userId: String = "",
        var planner: PlannerRecord? = null,
        var subject: SubjectRealm? = null,
        var title: String = "",
        var dueDate: String? = null,
        var startTime: String? = null,
        var completed: Boolean = false,
        var description: String? = null,
        var attachments: RealmList<EventFieldRealm>? = null,
        var notes: RealmList<RemindAtRealm>? = null,
        var reminders: RealmList<StepRealm>? = null,
        var endTime: String? = null,
) : RealmObject() {

    /**
     * Each RealmList is always created, and stays empty when the source list is null, so records
     * built here hold empty lists rather than null ones even though the fields allow null.
     */
    constructor (homework: Homework, forUserId: String?) : this() {
        this.userId = forUserId ?: ""
        this.id = homework.id
        this.title = homework.title
        this.dueLocalDate = homework.date
        this.completed = homework.isArchived
        this.description = homework.note
        this.startDateTime = homework.completedOn
        this.endDateTime = homework.createdOn
        this.planner = homework.planner?.let { PlannerRecord(it, forUserId) }
        this.subject = homework.subject?.let { SubjectRealm(it, forUserId) }
        this.attachments = RealmList<EventFieldRealm>().apply {
            homework.metadata?.let { addAll(it.map { m -> EventFieldRealm(m) }) }
        }
        this.notes = RealmList<RemindAtRealm>().apply {
            homework.remindAtList?.let { addAll(it.map { n -> RemindAtRealm(n) }) }
        }
        this.reminders = RealmList<StepRealm>().apply {
            homework.steps?.let { addAll(it.map { s -> StepRealm(s) }) }
        }
    }

    fun copy() = RealmHomework(
            this.toHomework(),
            this.userId,
    )

    /**
     * The lists are mapped with safe calls, so a null stored list becomes a null model list rather
     * than an empty one.
     */
    fun toHomework(): Homework {
        return Homework(
                id,
                planner?.toPlanner(),
                subject?.toSubject(),
                title,
                dueLocalDate,
                startDateTime,
                completed,
                description,
                endDateTime,
                attachments?.map { it.toModel() },
                notes?.map { it.toModel() },
                reminders?.map { it.toModel() },
        )
    }

    var startDateTime: LocalDateTime?
        get() = startTime.parseDateTime()
        set(value) { startTime = value.format() }
    /**
     * Unlike the two nullable date-times, the due date falls back to LocalDate.MIN when parseDate
     * yields null. Its setter writes toString, while the date-time setters go through format.
     */
    var dueLocalDate: LocalDate
        get() = dueDate.parseDate() ?: LocalDate.MIN
        set(value) { dueDate = value.toString() }
    var endDateTime: LocalDateTime?
        get() = endTime.parseDateTime()
        set(value) { endTime = value.format() }

    companion object {
        const val VERSION = 8
    }
}
