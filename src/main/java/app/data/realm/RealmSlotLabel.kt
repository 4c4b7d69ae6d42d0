/*
 * Persists one numbered slot with an optional text label, kept in RealmTimetable's labels list.
 */
package app.data.realm

import io.realm.RealmObject

open class RealmSlotLabel : RealmObject {

    private var slot: Int = 0
    private var label: String? = null

    fun getSlot(): Int {
        return slot
    }

    fun setSlot(slot: Int) {
        this.slot = slot
    }

    fun getLabel(): String? {
        return label
    }

    fun setLabel(label: String?) {
        this.label = label
    }

    /**
     * Starts at -1, so a label whose slot is never set falls outside the range getLabelMap keeps.
     */
    constructor() {
        slot = -1
    }

    companion object
}
