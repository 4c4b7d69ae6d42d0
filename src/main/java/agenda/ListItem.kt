package agenda

/**
 * A row of the agenda list. The type picks the row's holder in AgendaAdapter; value is the
 * RecyclerView view type.
 */
abstract class ListItem {

    abstract val type: ItemType

    enum class ItemType(val value: Int) {
        ITEM(0),
        CARD(1),
        DATE_HEADER(2),
        OVERDUE_HEADER(3),
        LESSON(4),
        SPACER(5),
        SPACER_SMALL(6),
        FOOTER(7),
    }
}
