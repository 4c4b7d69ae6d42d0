/*
 * Serialises a LessonInstanceException to a map and back. The copy constructor turns any base
 * instance into this subtype so that toMap can be called on it. toMap always writes the two flags
 * and the instance date, and writes the optional fields only when they are set. fromMap reverses
 * this, and it is strict about the required fields and lenient about the rest.
 */
package zalbevik.android.gradehelper.data.firestore.model

import zalbevik.android.gradehelper.realm.LessonInstanceException
import java.time.LocalDate

class CollaborativeLessonInstanceException(
    isRescheduled: Boolean,
    isCancelled: Boolean,
    instanceDate: LocalDate,
    rescheduledDate: LocalDate?,
    timeStartInMinutes: Long?,
    timeEndInMinutes: Long?,
    timeStartInPeriods: Int?,
    timeEndInPeriods: Int?
) : LessonInstanceException(
    isRescheduled,
    isCancelled,
    instanceDate,
    rescheduledDate,
    timeStartInMinutes,
    timeEndInMinutes,
    timeStartInPeriods,
    timeEndInPeriods
) {
    constructor(exception: LessonInstanceException): this(
        exception.isRescheduled,
        exception.isCancelled,
        exception.instanceDate,
        exception.rescheduledDate,
        exception.timeStartInMinutes,
        exception.timeEndInMinutes,
        exception.timeStartInPeriods,
        exception.timeEndInPeriods
    )

    /**
     * Dates are stored as ISO text through toString. Null optionals are left out rather than
     * stored as null.
     */
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            "isRescheduled" to isRescheduled,
            "isCancelled" to isCancelled,
            "instanceDate" to instanceDate.toString()
        )
        rescheduledDate?.let { map["rescheduledDate"] = it.toString() }
        timeStartInMinutes?.let { map["timeStartInMinutes"] = it }
        timeEndInMinutes?.let { map["timeEndInMinutes"] = it }
        timeStartInPeriods?.let { map["timeStartInPeriods"] = it }
        timeEndInPeriods?.let { map["timeEndInPeriods"] = it }
        return map
    }

    companion object {
        fun fromMap(data: Map<String, Any?>): CollaborativeLessonInstanceException {
            // The two flags and instanceDate are required, so a missing or mistyped value throws
            // instead of defaulting. That throw makes CollaborativeLessonOccurrence.fromMap drop
            // every exception of the occurrence.
            val isRescheduled = data["isRescheduled"] as Boolean
            val isCancelled = data["isCancelled"] as Boolean
            val instanceDate = LocalDate.parse(data["instanceDate"] as String)
            val rescheduledDate = (data["rescheduledDate"] as? String)?.let { LocalDate.parse(it) }
            // Numbers are expected as Long, so any other type, Int included, reads as null.
            val timeStartInMinutes = data["timeStartInMinutes"] as? Long
            val timeEndInMinutes = data["timeEndInMinutes"] as? Long
            // Period values are narrowed from Long to Int, so 3L becomes 3.
            val timeStartInPeriods = (data["timeStartInPeriods"] as? Long)?.toInt()
            val timeEndInPeriods = (data["timeEndInPeriods"] as? Long)?.toInt()
            return CollaborativeLessonInstanceException(
                isRescheduled,
                isCancelled,
                instanceDate,
                rescheduledDate,
                timeStartInMinutes,
                timeEndInMinutes,
                timeStartInPeriods,
                timeEndInPeriods
            )
        }
    }
}
