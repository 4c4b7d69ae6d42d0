/*
 * Persists one attendance entry as a Realm object and converts it to and from the Attendance
 * model. Status and date-time are stored as an int code and as text, behind typed getters and
 * setters. copy() round-trips through toModel() and the secondary constructor.
 */
package app.data.realm

import app.data.Attendance
import app.data.DateTimes
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDateTime

open class AttendanceRealm() : RealmObject() {
    @PrimaryKey @RealmField("_id")
    var eventId: String = ""
    var label: String = ""
    var planner: PlannerRecord? = null
    private var statusCode: Int = Attendance.AttendanceStatus.ABSENT.code
    private var dateTimeText: String = LocalDateTime.MIN.toString()
    var isExcused: Boolean = false
    var note: String? = null
        private set

    /**
     * className fills label and is also passed on to the nested PlannerRecord; a null className
     * becomes an empty label.
     */
    constructor(attendance: Attendance, className: String?) : this() {
        label = className.orEmpty()
        eventId = attendance.id
        setStatus(attendance.category)
        setDateTime(attendance.datetime)
        isExcused = attendance.excuse
        note = attendance.remarks
        planner = attendance.planner?.let { PlannerRecord(it, className) }
    }

    /**
     * A stored code that fromCode does not map falls back to ABSENT instead of failing.
     */
    val status: Attendance.AttendanceStatus
        get() = Attendance.AttendanceStatus.fromCode(statusCode) ?: Attendance.AttendanceStatus.ABSENT

    /**
     * Reads back LocalDateTime.MIN when DateTimes.parseDateTime returns null.
     */
    val datetime: LocalDateTime
        get() = DateTimes.parseDateTime(dateTimeText) ?: LocalDateTime.MIN

    fun setStatus(category: Attendance.AttendanceStatus) {
        statusCode = category.code
    }

    fun setDateTime(datetime: LocalDateTime) {
        dateTimeText = datetime.toString()
    }

    /**
     * The copy is rebuilt from the model, so the planner becomes a new PlannerRecord as well.
     */
    fun copy() = AttendanceRealm(toModel(), label)

    fun toModel(): Attendance =
        Attendance(eventId, planner?.toPlanner(), status, datetime, isExcused, note)

    companion object
}
