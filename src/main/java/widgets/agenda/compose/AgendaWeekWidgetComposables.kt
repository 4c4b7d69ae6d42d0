/*
 * Holds four composable lambdas for the week agenda widget, each delegating to a matching
 * single-lambda object, two of them receiving a RowScope.
 */
package widgets.agenda.compose

import androidx.compose.runtime.Composable
import androidx.glance.layout.RowScope

public object AgendaWeekWidgetComposables {
  public val lambda1: @Composable() () -> Unit = { AgendaWeekWidgetLambda1.content() }

  public val lambda2: @Composable() RowScope.() -> Unit = { AgendaWeekWidgetLambda2.content(this) }

  public val lambda3: @Composable() RowScope.() -> Unit = { AgendaWeekWidgetLambda3.content(this) }

  public val lambda4: @Composable() () -> Unit = { AgendaWeekWidgetLambda4.content() }
}
