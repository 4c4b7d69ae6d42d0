/*
 * Draws a single event divider as a lazy list item, with content(scope) forwarding the item scope
 * to the stored lambda.
 */
package widgets.agenda.compose

import androidx.compose.runtime.Composable
import androidx.glance.appwidget.lazy.LazyItemScope
import app.timetable.widgets.EventDivider as ListDivider

public object AgendaWidgetLambda2 {
  public val lambda1: @Composable() LazyItemScope.() -> Unit = @Composable {
    ListDivider()
  }

  @Composable
  public fun content(scope: LazyItemScope) {
    lambda1.invoke(scope)
  }
}
