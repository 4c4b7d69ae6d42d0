/*
 * Holds five composable lambdas for the agenda widget list. Three receive a LazyItemScope for list
 * items, and each delegates to the content() of a same-numbered object.
 */
package widgets.agenda.compose

import androidx.compose.runtime.Composable
import androidx.glance.appwidget.lazy.LazyItemScope

public object AgendaWidgetComposables {
  public val lambda1: @Composable() () -> Unit = { AgendaWidgetLambda1.content() }

  public val lambda2: @Composable() LazyItemScope.() -> Unit = { AgendaWidgetLambda2.content(this) }

  public val lambda3: @Composable() LazyItemScope.() -> Unit = { AgendaWidgetLambda3.content(this) }

  public val lambda4: @Composable() LazyItemScope.() -> Unit = { AgendaWidgetLambda4.content(this) }

  public val lambda5: @Composable() () -> Unit = { AgendaWidgetLambda5.content() }
}
