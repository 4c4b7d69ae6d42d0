/*
 * Serialises a RecurringPattern to a map and back. The copy constructor turns any base pattern
 * into this subtype so that toMap can be called on it. toMap stores the type as its numeric value
 * and each optional set as a list. fromMap converts those lists back to sets of Int and treats the
 * type and separation count as required.
 */
package zalbevik.android.gradehelper.data.firestore.model

import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.RecurringPattern.RecurringType
import java.time.LocalDate

class CollaborativeLessonRecurringPattern(
    recurringType: RecurringType,
    separationCount: Int,
    endDate: LocalDate?,
    daysOfWeek: Set<Int>?,
    weeksOfMonth: Set<Int>?,
    daysOfMonth: Set<Int>?,
    monthsOfYear: Set<Int>?
) : RecurringPattern(
    recurringType,
    separationCount,
    endDate,
    daysOfWeek,
    weeksOfMonth,
    daysOfMonth,
    monthsOfYear
) {
    constructor(pattern: RecurringPattern): this(
        pattern.recurringType,
        pattern.separationCount,
        pattern.endDate,
        pattern.daysOfWeek,
        pattern.weeksOfMonth,
        pattern.daysOfMonth,
        pattern.monthsOfYear
    )

    /**
     * recurringType and separationCount are always written. endDate is written as ISO text, and
     * the sets as lists, only when they are non-null.
     */
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            "recurringType" to recurringType.value,
            "separationCount" to separationCount
        )
        endDate?.let { map["endDate"] = it.toString() }
        daysOfWeek?.let { map["daysOfWeek"] = it.toList() }
        weeksOfMonth?.let { map["weeksOfMonth"] = it.toList() }
        daysOfMonth?.let { map["daysOfMonth"] = it.toList() }
        monthsOfYear?.let { map["monthsOfYear"] = it.toList() }
        return map
    }

    companion object {
        /**
         * Keeps only Long elements, narrows them to Int and collapses duplicates, so [1L, 3L, 3L,
         * "x"] gives {1, 3}.
         */
        private fun List<Any>.toIntSet() = this.filterIsInstance<Long>().map { it.toInt() }.toSet()

        fun fromMap(data: Map<String, Any?>): CollaborativeLessonRecurringPattern {
            // When fromValue returns null for an unrecognised value, the type falls back to
            // RecurringType.getDefault(). A missing value throws instead.
            val recurringType = RecurringType.fromValue((data["recurringType"] as Long).toInt()) ?: RecurringType.getDefault()
            // A missing or non-Long count throws.
            val separationCount = (data["separationCount"] as Long).toInt()
            val endDate = (data["endDate"] as? String)?.let { LocalDate.parse(it) }
            // An absent or non-list field gives a null set, not an empty one.
            @Suppress("UNCHECKED_CAST")
            val daysOfWeek = (data["daysOfWeek"] as? List<Any>)?.toIntSet()
            @Suppress("UNCHECKED_CAST")
            val weeksOfMonth = (data["weeksOfMonth"] as? List<Any>)?.toIntSet()
            @Suppress("UNCHECKED_CAST")
            val daysOfMonth = (data["daysOfMonth"] as? List<Any>)?.toIntSet()
            @Suppress("UNCHECKED_CAST")
            val monthsOfYear = (data["monthsOfYear"] as? List<Any>)?.toIntSet()
            return CollaborativeLessonRecurringPattern(
                recurringType,
                separationCount,
                endDate,
                daysOfWeek,
                weeksOfMonth,
                daysOfMonth,
                monthsOfYear
            )
        }
    }
}
