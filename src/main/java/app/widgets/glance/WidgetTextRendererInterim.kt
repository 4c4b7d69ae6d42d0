package app.widgets.glance

import android.content.Context

/**
 * INTERIM, to be deleted when the first-commit WidgetTextRenderer (src/pending/java/app/widgets/glance/) moves
 * in: its refreshWidgets asks the five widget workers (widgets/agenda, day, combo, upcoming) to redraw, and
 * those are not in the build yet. Until then no widget is declared in the manifest, so there is none to
 * refresh: this holds only the member that MainActivity.onStop and AppWidgetUpdateWatchDogWorker call.
 */
object WidgetTextRenderer {
    @Suppress("UNUSED_PARAMETER")
    fun refreshWidgets(context: Context) {}
}
