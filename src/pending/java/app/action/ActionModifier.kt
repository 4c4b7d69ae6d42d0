/*
 * Attaches an action and a ripple override, zero by default, to a widget as a modifier element.
 */
package app.action

import modifier.WidgetModifier

class ActionModifier(
    val action: Action,
    val rippleOverride: Int = 0,
): WidgetModifier.Element {
    override fun toString() = "ActionModifier(action=$action, rippleOverride=$rippleOverride)"
}
