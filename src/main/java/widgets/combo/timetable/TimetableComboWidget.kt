/*
 * Written from its callers (TimetableComboReceiver, TimetableComboWorker): the combo widget, not among the
 * first-commit files. It shows the state TimetableComboWorker stores (the upcoming-class info): the next classes
 * (ten at most) and how many of today's are still to come; a tap opens the timetable.
 */
package widgets.combo.timetable

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.padding
import app.timetable.widgets.LessonView
import app.timetable.widgets.UnavailableLayout
import app.timetable.widgets.openTimetable
import app.widgets.glance.AppWidgetBox
import app.widgets.glance.AppWidgetColumn
import app.widgets.glance.GlanceText
import app.widgets.glance.GlanceTheme
import app.widgets.glance.stringResource
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.FontUtils
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassInfo
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingDataStore
import zalbevik.android.gradehelper.widgets.upcoming.UpdateInfoAction

class TimetableComboWidget : GlanceAppWidget() {
    /**
     * With the exact size mode, the content is composed for the widget's actual size and composed
     * again whenever that size changes.
     */
    override val sizeMode = SizeMode.Exact
    /**
     * currentState reads the info kept by this store, so the widget redraws from whatever
     * TimetableUpcomingClassInfo the store last received.
     */
    override val stateDefinition = TimetableUpcomingDataStore

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme {
                // Three cases are drawn: a centred spinner while loading, the lesson list when
                // data is available, and the unavailable layout, whose action runs
                // UpdateInfoAction to fetch the info again.
                when (val info = currentState<TimetableUpcomingClassInfo>()) {
                    // Loading is matched by equality, while the other two cases are matched by
                    // type because they carry data.
                    TimetableUpcomingClassInfo.Loading ->
                        AppWidgetBox(contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    is TimetableUpcomingClassInfo.Available -> Content(info)
                    is TimetableUpcomingClassInfo.Unavailable -> UnavailableLayout(actionRunCallback<UpdateInfoAction>())
                }
            }
        }
    }

    @Composable
    private fun Content(info: TimetableUpcomingClassInfo.Available) {
        val context = LocalContext.current
        val data = info.currentData
        // The clickable modifier is on the whole column, so a tap anywhere on the title, list or
        // footer opens the timetable.
        AppWidgetColumn(modifier = GlanceModifier.clickable { openTimetable(context) }) {
            GlanceText(
                text = stringResource(R.string.upcoming_class_title),
                color = GlanceTheme.colors.onSurface,
                fontSize = 15,
                typeface = FontUtils.loadTypefaceOne(context),
                maxLines = 1
            )
            // defaultWeight gives the list the height left between the title and the footer, so
            // the footer stays at the bottom and long lists scroll inside.
            LazyColumn(modifier = GlanceModifier.defaultWeight()) {
                // Only the first ten lessons are shown; a shorter list is shown in full.
                items(data.lessons.take(10)) { lesson -> LessonView(lesson = lesson) }
            }
            // The footer shows the lessons still to come out of the day's total. For example, a
            // total of 6 with 2 completed passes 4 and 6 to the format string. When the total is
            // 0, it shows the no-lessons text instead.
            GlanceText(
                modifier = GlanceModifier.padding(top = 4.dp),
                text = if (data.total() > 0) context.getString(
                    R.string.upcoming_class_complete_classes, data.total() - data.completed(), data.total()
                ) else stringResource(R.string.upcoming_class_no_lessons),
                color = GlanceTheme.colors.onSurfaceVariant,
                fontSize = 14,
                typeface = FontUtils.loadTypefaceTwo(context)
            )
        }
    }
}
