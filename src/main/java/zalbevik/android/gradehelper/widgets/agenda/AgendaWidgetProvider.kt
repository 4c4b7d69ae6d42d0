package zalbevik.android.gradehelper.widgets.agenda

import android.appwidget.AppWidgetProvider

/**
 * Interim until the agenda widget (src/pending/.../widgets/agenda/AgendaWidgetProvider.kt, job 46) is in the
 * build; that file replaces this one at merge. Only the class, so that CommitActivity.onStop, which asks
 * for the agenda widgets to refresh, compiles; it is not declared, so there are no such widgets yet.
 */
class AgendaWidgetProvider : AppWidgetProvider()
