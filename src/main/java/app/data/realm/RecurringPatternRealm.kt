/*
 * Converts a RecurringPattern to and from a Realm object. The secondary constructor flattens the
 * model into storable fields, and toRecurringPattern rebuilds the model from them. The type is
 * kept by its numeric value and each number set as a RealmList, and a null set stays null rather
 * than becoming empty.
 */
package app.data.realm

import app.data.DateTimes
import zalbevik.android.gradehelper.realm.RecurringPattern
import io.realm.RealmList
import io.realm.RealmObject

/** Stored form of RecurringPattern; the type by its value, the sets as lists (null stays null). */
open class RecurringPatternRealm() : RealmObject() {
    /**
     * A stored value that fromValue cannot map yields null there, so toRecurringPattern falls back
     * to the default type.
     */
    private var recurringType: Int = RecurringPattern.RecurringType.getDefault().value
    private var separationCount: Int = 0
    private var endDateText: String? = null
    private var daysOfWeek: RealmList<Int>? = null
    private var weeksOfMonth: RealmList<Int>? = null
    private var daysOfMonth: RealmList<Int>? = null
    private var monthsOfYear: RealmList<Int>? = null

    /**
     * The no-argument primary constructor is what Realm uses to create objects. This constructor
     * builds an unmanaged object from a model, and each nullable set becomes a new RealmList
     * holding the same numbers.
     */
    constructor(pattern: RecurringPattern) : this() {
        recurringType = pattern.recurringType.value
        separationCount = pattern.separationCount
        endDateText = DateTimes.formatDate(pattern.endDate)
        daysOfWeek = pattern.daysOfWeek?.let { RealmList<Int>().apply { addAll(it) } }
        weeksOfMonth = pattern.weeksOfMonth?.let { RealmList<Int>().apply { addAll(it) } }
        daysOfMonth = pattern.daysOfMonth?.let { RealmList<Int>().apply { addAll(it) } }
        monthsOfYear = pattern.monthsOfYear?.let { RealmList<Int>().apply { addAll(it) } }
    }

    /**
     * toSet turns each stored list back into a set, so a number stored twice comes back once.
     */
    fun toRecurringPattern() = RecurringPattern(
        RecurringPattern.RecurringType.fromValue(recurringType) ?: RecurringPattern.RecurringType.getDefault(),
        separationCount,
        DateTimes.parseDate(endDateText),
        daysOfWeek?.toSet(),
        weeksOfMonth?.toSet(),
        daysOfMonth?.toSet(),
        monthsOfYear?.toSet(),
    )

    companion object
}
