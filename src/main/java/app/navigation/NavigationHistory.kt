/*
 * Keeps a back stack of visited destinations. push ignores an identifier equal to the current top,
 * and goBack pops the top and returns the one beneath it.
 */
package app.navigation

import java.util.Stack

class NavigationHistory
{
    private val history = Stack<NavigationIdentifier>()
    fun push(identifier: NavigationIdentifier)
    {
        if (history.isNotEmpty() && history.peek() == identifier)
        {
            return
        }
        history.push(identifier)
    }
    // Returns null without popping when at most one entry remains, so the first destination stays.
    fun goBack(): NavigationIdentifier?
    {
        if (history.size <= 1)
        {
            return null
        }
        history.pop()
        return history.peek()
    }
}
