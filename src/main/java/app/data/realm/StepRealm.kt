/*
 * Stores one step of an event as a Realm object, keeping its title and its completion time as
 * text, and converts it to and from EventStep.
 */
package app.data.realm

import app.data.DateTimes
import zalbevik.android.gradehelper.realm.EventStep
import io.realm.RealmObject
import java.time.LocalDateTime

open class StepRealm() : RealmObject() {
    var title: String = ""
    private var timeText: String? = null

    constructor(step: EventStep) : this() {
        title = step.title
        setTime(step.completedOn)
    }

    /**
     * Null when DateTimes.parseDateTime returns null.
     */
    val completedOn: LocalDateTime?
        get() = DateTimes.parseDateTime(timeText)

    fun setTime(time: LocalDateTime?) {
        timeText = DateTimes.formatDateTime(time)
    }

    fun toModel(): EventStep = EventStep(title, completedOn)

    companion object
}
