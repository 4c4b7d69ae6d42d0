package agenda

/**
 * Last row of the agenda list. It holds nothing, so any two footers are the same row with the
 * same content.
 */
class FooterItem : ListItem() {

    override val type = ItemType.FOOTER

    fun isSameItem(other: FooterItem): Boolean = true

    fun isSameContent(other: FooterItem): Boolean = true
}
