package agenda

/**
 * Header of the overdue block of the agenda list: whether the block is open and how many events
 * it holds.
 */
class OverdueListHeader(
    val expanded: Boolean,
    val count: Int,
) : ListItem() {

    override val type = ItemType.OVERDUE_HEADER
}
