/*
 * Stores one event field as a Realm object, keeping its type as a label string, and converts it
 * back to the EventField model.
 */
package app.data.realm

import zalbevik.android.gradehelper.realm.EventField
import io.realm.RealmObject

open class EventFieldRealm() : RealmObject() {
    private var typeCode: String = EventField.Type.IMAGE.label
    var value: String = ""

    constructor(eventField: EventField) : this() {
        setType(eventField.type)
        value = eventField.value
    }

    fun setType(type: EventField.Type) {
        typeCode = type.label
    }

    /**
     * A label that fromLabel does not map reads back as IMAGE.
     */
    val type: EventField.Type get() = EventField.Type.fromLabel(typeCode) ?: EventField.Type.IMAGE

    fun toModel(): EventField = EventField(type, value)

    companion object
}
