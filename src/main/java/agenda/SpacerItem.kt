package agenda

/**
 * Empty space between blocks of the agenda list: the large one after a day, the small one
 * around a block of lessons.
 */
class SpacerItem(
    val isLarge: Boolean,
    val height: Int = 0,
) : ListItem() {

    override val type = if (isLarge) ItemType.SPACER else ItemType.SPACER_SMALL
}
