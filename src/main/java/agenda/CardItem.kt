/*
 * A list item whose type is CARD; everything else comes from EventItem.
 */
package agenda

import zalbevik.android.gradehelper.realm.RealmEvent

class CardItem(event: RealmEvent, isCompleted: Boolean, isImportant: Boolean) :
    EventItem(event, isCompleted, isImportant) {

    override val type = ItemType.CARD
}
