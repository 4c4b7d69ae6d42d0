/*
 * Stores a Holiday in Realm under a string primary key, tagged with the owning user's id, and
 * keeps its dates as ISO date strings. The secondary constructor flattens a Holiday and converts
 * its planner into a PlannerRecord for the same user. toHoliday rebuilds the model, and copy
 * chains the two, so the duplicate is an unmanaged object with its own nested records.
 */
package app.data.realm

import app.data.DateTimes.parseDate
import zalbevik.android.gradehelper.realm.Holiday
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate

internal open class RealmHoliday(
        @PrimaryKey @RealmField("_id") var id: String = "",
        var userId: String = "",
        var planner: PlannerRecord? = null,
        var name: String = "",
        var startDate: String = LocalDate.MIN.toString(),
        var endDate: String = LocalDate.MIN.toString(),
        var enabled: Boolean = true,
) : RealmObject() {

    /**
     * A null user id is stored as the empty string because userId is non-null.
     */
    constructor(holiday: Holiday, forUserId: String?) : this() {
        this.userId = forUserId ?: ""
        this.id = holiday.id
        this.name = holiday.name
        this.startLocalDate = holiday.startDate
        this.endLocalDate = holiday.endDate
        this.enabled = holiday.pushSchedule
        this.planner = holiday.planner?.let { PlannerRecord(it, forUserId) }
    }

    fun copy() = RealmHoliday(
            this.toHoliday(),
            this.userId,
    )

    fun toHoliday(): Holiday {
        return Holiday(
            id,
            planner?.toPlanner(),
            name,
            startLocalDate,
            endLocalDate,
            enabled,
        )
    }

    /**
     * When parseDate yields null the getter returns LocalDate.MIN, the same value the string
     * fields default to, so callers never get a null date.
     */
    var startLocalDate: LocalDate
        get() = startDate.parseDate() ?: LocalDate.MIN
        set(value) { startDate = value.toString() }
    var endLocalDate: LocalDate
        get() = endDate.parseDate() ?: LocalDate.MIN
        set(value) { endDate = value.toString() }

    companion object {
        const val VERSION = 8
    }
}
