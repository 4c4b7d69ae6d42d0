/*
 * Converts a LessonOccurrence to a storage map and back. toMap flattens the recurring pattern into
 * a sub-map and the exception map into a list, and it delegates both to their collaborative
 * classes. fromMap reverses this and rebuilds the exception map keyed by each exception's
 * instanceDate string. Nested data is parsed leniently, so any failure yields null. The date, the
 * two indices and the recurring flag are required.
 */
package zalbevik.android.gradehelper.data.firestore.model

import zalbevik.android.gradehelper.realm.LessonInstanceException
import zalbevik.android.gradehelper.realm.LessonOccurrence
import java.time.LocalDate

class CollaborativeLessonOccurrence : LessonOccurrence {
    constructor(
        id: String,
        lessonId: String?,
        date: LocalDate,
        indexOfWeek: Int,
        indexOfDay: Int,
        timeStartInMinutes: Long?,
        timeEndInMinutes: Long?,
        timeStartInPeriods: Int?,
        timeEndInPeriods: Int?,
        isRecurring: Boolean,
        recurringPattern: CollaborativeLessonRecurringPattern?,
        instanceExceptions: Map<String, LessonInstanceException>?
    ) : super(
        id,
        lessonId,
        date,
        indexOfWeek,
        indexOfDay,
        timeStartInMinutes,
        timeEndInMinutes,
        timeStartInPeriods,
        timeEndInPeriods,
        isRecurring,
        recurringPattern,
        instanceExceptions
    )
    /**
     * This calls super directly. Only the recurring pattern is rewrapped, and the instance
     * exceptions map is passed through unchanged.
     */
    constructor(occurrence: LessonOccurrence) : super(
        occurrence.id,
        occurrence.lessonId,
        occurrence.date,
        occurrence.indexOfWeek,
        occurrence.indexOfDay,
        occurrence.timeStartInMinutes,
        occurrence.timeEndInMinutes,
        occurrence.timeStartInPeriods,
        occurrence.timeEndInPeriods,
        occurrence.isRecurring,
        occurrence.recurringPattern?.let { CollaborativeLessonRecurringPattern(it) },
        occurrence.instanceExceptions
    )

    /**
     * The timetable id is written in place of lessonId, which fromMap receives as an argument
     * instead.
     */
    fun toMap(timetableId: String): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            "timetableId" to timetableId,
            "date" to date.toString(),
            "indexOfWeek" to indexOfWeek,
            "indexOfDay" to indexOfDay,
            "isRecurring" to isRecurring
        )
        timeStartInMinutes?.let { map["timeStartInMinutes"] = it }
        timeEndInMinutes?.let { map["timeEndInMinutes"] = it }
        timeStartInPeriods?.let { map["timeStartInPeriods"] = it }
        timeEndInPeriods?.let { map["timeEndInPeriods"] = it }
        // This entry is always written. An absent pattern becomes an empty map, and fromMap turns
        // that back into null because the required recurringType is missing.
        map["recurringPattern"] = recurringPattern?.let { CollaborativeLessonRecurringPattern(it).toMap() } ?: emptyMap<String, Any>()
        // Only the values are stored, as a list, and the keys are rebuilt from instanceDate on
        // read. No exceptions gives an empty list.
        map["instanceExceptions"] = instanceExceptions?.values?.map { CollaborativeLessonInstanceException(it).toMap() } ?: emptyList<Map<String, Any>>()
        return map
    }

    companion object {
        fun fromMap(
            occurrenceId: String,
            lessonId: String?,
            data: Map<String, Any?>
        ): CollaborativeLessonOccurrence {
            // A missing, non-map or incomplete pattern gives null rather than failing the whole
            // occurrence.
            val recurringPattern = try {
                // Keep only entries with a String key and a non-null value
                @Suppress("UNCHECKED_CAST")
                val missing = (data["recurringPattern"] as Map<Any, Any>).mapNotNull { entry ->
                    if (entry.key is String && entry.value != null) entry.key.toString() to entry.value!! else null
                }.toMap()
                CollaborativeLessonRecurringPattern.fromMap(missing)
            } catch (e: Exception) {
                null
            }
            // One malformed entry sets all exceptions of this occurrence to null. An empty list
            // gives an empty map.
            val instanceExceptions = try {
                @Suppress("UNCHECKED_CAST")
                val exceptions = data["instanceExceptions"] as List<Any>
                // Keyed by instanceDate.toString(). When two exceptions share a key, the
                // later one in the list is kept.
                exceptions.map { e ->
                    @Suppress("UNCHECKED_CAST")
                    val missing = (e as Map<Any, Any>).mapNotNull { entry ->
                        if (entry.key is String && entry.value != null) entry.key.toString() to entry.value!! else null
                    }.toMap()
                    CollaborativeLessonInstanceException.fromMap(missing)
                }.associateBy { it.instanceDate.toString() }
            } catch (e: Exception) {
                null
            }
            // These fields use hard casts outside any try, so a missing or mistyped one throws to
            // the caller.
            val date = LocalDate.parse(data["date"] as String)
            // Numbers arrive as Long and are narrowed to Int.
            val indexOfWeek = (data["indexOfWeek"] as Long).toInt()
            val indexOfDay = (data["indexOfDay"] as Long).toInt()
            val timeStartInMinutes = data["timeStartInMinutes"] as? Long
            val timeEndInMinutes = data["timeEndInMinutes"] as? Long
            val timeStartInPeriods = (data["timeStartInPeriods"] as? Long)?.toInt()
            val timeEndInPeriods = (data["timeEndInPeriods"] as? Long)?.toInt()
            val isRecurring = data["isRecurring"] as Boolean
            return CollaborativeLessonOccurrence(
                occurrenceId,
                lessonId,
                date,
                indexOfWeek,
                indexOfDay,
                timeStartInMinutes,
                timeEndInMinutes,
                timeStartInPeriods,
                timeEndInPeriods,
                isRecurring,
                recurringPattern,
                instanceExceptions
            )
        }
    }
}
