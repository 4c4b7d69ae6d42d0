/*
 * Holds one menu section's items in the order addItem added them.
 */
package app.navigation

class NavigationGroup
{
    private val items_ = mutableListOf<NavigationItem>()
    val items: MutableList<NavigationItem>
        get() = items_
    fun addItem(item: NavigationItem)
    {
        items_ += item
    }
}
