/*
 * Holds one dated exception to a lesson's schedule as a Realm object with no primary key, keeping
 * its dates as strings. The constructor fills only the two flags and the two dates from a
 * LessonInstanceException, leaving the ids, periods and notes at their defaults. toException
 * builds a new exception from the flags, both dates, the ids and the periods.
 */
package app.data.realm

import app.data.DateTimes.formatDate
import app.data.DateTimes.parseDate
import zalbevik.android.gradehelper.realm.LessonInstanceException
import io.realm.RealmList
import io.realm.RealmObject
import java.time.LocalDate

internal open class RealmLessonInstance(
        var cancelled: Boolean = false,
        var moved: Boolean = false,
        var date: String = LocalDate.MIN.toString(),
        var originalDate: String? = null,
        var lessonId: Long? = null,
        var teacherId: Long? = null,
        var startPeriod: Int? = null,
        var endPeriod: Int? = null,
        var note: String? = null,
        var cancelReason: String? = null,
        var notes: RealmList<RealmObject>? = null,
) : RealmObject() {
    constructor(instanceException: LessonInstanceException) : this() {
        cancelled = instanceException.isRescheduled
        moved = instanceException.isCancelled
        localDate = instanceException.instanceDate
        originalLocalDate = instanceException.rescheduledDate
    }
    /**
     * Falls back to LocalDate.MIN when parseDate yields null, the same value the date field
     * defaults to.
     */
    var localDate: LocalDate
        get() = date.parseDate() ?: LocalDate.MIN
        set(value) { date = value.toString() }
    /**
     * Unlike localDate, this stays null when parseDate yields null, and its setter goes through
     * formatDate rather than toString. It is private, and only the constructor and toException use
     * it.
     */
    private var originalLocalDate: LocalDate?
        get() = originalDate.parseDate()
        set(value) { originalDate = value.formatDate() }

    fun toException(): LessonInstanceException = LessonInstanceException(
            cancelled,
            moved,
            localDate,
            originalLocalDate,
            lessonId,
            teacherId,
            startPeriod,
            endPeriod,
    )

    companion object {
        const val VERSION = 8
    }
}
