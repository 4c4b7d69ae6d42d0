/*
 * Maps a Reminder to a Realm object and back. The constructor converts the model, its planner and
 * its nested lists into stored records, and toReminder converts them back. Dates and times are
 * stored as text and parsed on each read through dateValue and startDateTime. copy makes a full
 * round trip to get a new unmanaged object.
 */
package app.data.realm

import app.data.DateTimes
import zalbevik.android.gradehelper.realm.Reminder
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate
import java.time.LocalDateTime

/** Stored form of Reminder; dates and times are kept as text. */
open class ReminderRealm() : RealmObject() {
    /**
     * The id is the primary key and is stored under the column name _id.
     */
    @PrimaryKey @RealmField("_id")
    private var id: String = ""
    private var ownerId: String = ""
    var planner: PlannerRecord? = null
    private var title: String = ""
    private var dateText: String = LocalDate.MIN.toString()
    private var timeText: String? = null
    private var note: String? = null
    private var color: Int = 0
    private var isArchived: Boolean = false
    private var createdText: String? = null
    private var completedOnText: String? = null
    private var remindAtList: RealmList<RemindAtRealm>? = null
    private var metadata: RealmList<EventFieldRealm>? = null
    private var steps: RealmList<StepRealm>? = null

    constructor(reminder: Reminder, ownerId: String?) : this() {
        // A null owner is stored as an empty string, while the original null is still passed on to
        // PlannerRecord.
        this.ownerId = ownerId ?: ""
        id = reminder.id
        planner = reminder.planner?.let { PlannerRecord(it, ownerId) }
        title = reminder.title
        dateText = reminder.date.toString()
        timeText = DateTimes.formatTime(reminder.time)
        note = reminder.note
        color = reminder.color
        isArchived = reminder.isArchived
        createdText = DateTimes.formatDateTime(reminder.created)
        completedOnText = DateTimes.formatDateTime(reminder.completedOn)
        // These three lists are always created, so a Reminder with a null list comes back from
        // toReminder with an empty one.
        remindAtList = RealmList<RemindAtRealm>().apply { reminder.remindAtList?.let { list -> addAll(list.map { RemindAtRealm(it) }) } }
        metadata = RealmList<EventFieldRealm>().apply { reminder.metadata?.let { list -> addAll(list.map { EventFieldRealm(it) }) } }
        steps = RealmList<StepRealm>().apply { reminder.steps?.let { list -> addAll(list.map { StepRealm(it) }) } }
    }

    /**
     * Falls back to LocalDate.MIN when the stored text does not parse.
     */
    val dateValue: LocalDate
        get() = DateTimes.parseDate(dateText) ?: LocalDate.MIN

    /** The reminder's date and time together; setting it moves both. */
    var startDateTime: LocalDateTime?
        get() = DateTimes.parseTime(timeText)?.let { dateValue.atTime(it) }
        set(value) {
            // Null clears only the time and keeps the date, so afterwards the getter returns null
            // while dateValue is unchanged. For example, setting a value at 09:30 on some day
            // writes both the date text and the time text; setting null after that leaves the day
            // in dateText.
            if (value == null) {
                timeText = null
            } else {
                dateText = value.toLocalDate().toString()
                timeText = DateTimes.formatTime(value.toLocalTime())
            }
        }

    fun setIdValue(id: String) {
        this.id = id
    }

    fun assignPlanner(planner: PlannerRecord?) {
        this.planner = planner
    }

    /**
     * The round trip through Reminder rebuilds the planner and the nested records as new objects
     * with the same ownerId.
     */
    fun copy() = ReminderRealm(toReminder(), ownerId)

    fun toReminder() = Reminder(
        id,
        planner?.toPlanner(),
        title,
        dateValue,
        DateTimes.parseTime(timeText),
        note,
        color,
        isArchived,
        DateTimes.parseDateTime(createdText),
        remindAtList?.map { it.toModel() },
        metadata?.map { it.toModel() },
        steps?.map { it.toModel() },
        DateTimes.parseDateTime(completedOnText),
    )

    companion object
}
