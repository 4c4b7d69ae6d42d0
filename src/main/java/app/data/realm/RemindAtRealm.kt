/*
 * Stores a reminder's optional date and time as text and converts them to and from EventRemindAt.
 */
package app.data.realm

import app.data.DateTimes
import zalbevik.android.gradehelper.realm.EventRemindAt
import io.realm.RealmObject
import java.time.LocalDate
import java.time.LocalTime

open class RemindAtRealm() : RealmObject() {
    private var dateText: String? = null
    private var timeText: String? = null

    val date: LocalDate?
        get() = DateTimes.parseDate(dateText)

    // Reminder times are kept without seconds and nanoseconds.
    val time: LocalTime?
        get() = DateTimes.parseTime(timeText)?.withSecond(0)?.withNano(0)

    constructor(remindAt: EventRemindAt) : this() {
        setDate(remindAt.date)
        setTime(remindAt.time)
    }

    fun setDate(date: LocalDate?) {
        this.dateText = DateTimes.formatDate(date)
    }

    /**
     * Seconds and nanoseconds are dropped before storing, so 09:30:45.5 is saved as 09:30. The
     * time getter applies the same truncation when reading.
     */
    fun setTime(time: LocalTime?) {
        this.timeText = DateTimes.formatTime(time?.withSecond(0)?.withNano(0))
    }

    fun toModel(): EventRemindAt = EventRemindAt(date, time)

    companion object
}
