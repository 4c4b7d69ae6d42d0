/*
 * A menu entry that pairs a destination with an optional icon drawable resource, with value
 * equality so menu lists can be compared item by item.
 */
package app.navigation

open class NavigationItem(val identifier: NavigationIdentifier, val iconRes: Int? = null)
{
    /**
     * Items are equal only if their runtime classes are exactly the same, so a subclass instance
     * never equals a base instance with the same fields.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
        {
            return true
        }
        if (other == null || this::class.java != other::class.java)
        {
            return false
        }
        other as NavigationItem

        if (identifier != other.identifier)
        {
            return false
        }
        if (iconRes != other.iconRes)
        {
            return false
        }
        return true
    }
    /**
     * Combines the same two fields that equals compares, with a null icon counted as 0.
     */
    override fun hashCode(): Int
    {
        var res = identifier.hashCode()
        res = 31 * res + (iconRes ?: 0)
        return res
    }
}
