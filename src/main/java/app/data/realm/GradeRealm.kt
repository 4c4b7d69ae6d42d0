/*
 * Persists a grade as a Realm object, with its planner, subject and term held as nested records.
 * Category, date and creation time are stored as an int code and as text behind typed accessors.
 * toModel() and copy() convert it back to the Grade model.
 */
package app.data.realm

import app.data.DateTimes
import app.data.Grade
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate
import java.time.LocalDateTime

open class GradeRealm() : RealmObject() {
    @PrimaryKey @RealmField("_id")
    var gradeId: String = ""
    var title: String = ""
    var planner: PlannerRecord? = null
    var subject: SubjectRealm? = null
    var value: Double = 0.0
    /**
     * Nullable in storage; toModel() substitutes 100.0 when it is null.
     */
    var maxValue: Double? = 100.0
    private var typeCode: Int? = null
    var notes: String? = null
    private var dateText: String = LocalDate.MIN.toString()
    private var dateTimeText: String? = null
    var term: RealmTerm? = null

    /**
     * The class name fills title and is passed to each nested record, and the grade's weight is
     * stored as maxValue.
     */
    constructor(grade: Grade, className: String?) : this() {
        title = className.orEmpty()
        gradeId = grade.id
        value = grade.value
        maxValue = grade.weight
        setType(grade.category)
        notes = grade.note
        setDate(grade.date)
        setDateTime(grade.createdOn)
        planner = grade.planner?.let { PlannerRecord(it, className) }
        subject = grade.subject?.let { SubjectRealm(it, className) }
        term = grade.term?.let { RealmTerm(it, className) }
    }

    val type: Grade.GradeKind?
        get() = typeCode?.let { Grade.GradeKind.fromCode(it) }

    /**
     * Reads back LocalDate.MIN when DateTimes.parseDate returns null.
     */
    val date: LocalDate
        get() = DateTimes.parseDate(dateText) ?: LocalDate.MIN

    fun setType(value: Grade.GradeKind?) {
        typeCode = value?.code
    }

    fun setDate(value: LocalDate) {
        dateText = value.toString()
    }

    val dateTime: LocalDateTime?
        get() = DateTimes.parseDateTime(dateTimeText)

    fun setDateTime(dateTime: LocalDateTime?) {
        dateTimeText = DateTimes.formatDateTime(dateTime)
    }

    /**
     * Because the copy is built through toModel(), a null maxValue becomes 100.0 in the copy.
     */
    fun copy() = GradeRealm(toModel(), title)

    fun toModel(): Grade = Grade(
        gradeId,
        planner?.toPlanner(),
        subject?.toSubject(),
        term?.toTerm(),
        value,
        maxValue ?: 100.0,
        type,
        notes,
        date,
        dateTime
    )

    companion object
}
