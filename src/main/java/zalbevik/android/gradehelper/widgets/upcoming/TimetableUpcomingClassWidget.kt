/*
 * Renders a Glance home-screen widget that shows upcoming lessons from the state kept in
 * TimetableUpcomingDataStore. provideGlance hands composition to Content. Content reads the
 * current state and shows one of three things: a loading spinner, the lesson layout, or an
 * unavailable layout whose action runs UpdateInfoAction. The lesson layout stacks a header
 * (TopText), up to ten lessons and a remaining-count summary (BottomText). When there are no
 * lessons, it overlays the empty state, the summary and the header in one Box instead. Tapping the
 * background opens the timetable, while the header icons refresh the data or open the commit
 * activity.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.size
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.FontUtils
import app.timetable.widgets.LessonView
import app.timetable.widgets.UnavailableLayout
import app.timetable.widgets.openCommitActivity
import app.timetable.widgets.openTimetable
import app.widgets.glance.GlanceTheme as Surface
import app.widgets.glance.AppWidgetBox as WidgetBox
import app.widgets.glance.GlanceText as WidgetText
import app.widgets.glance.GlanceTheme as WidgetTheme
import app.widgets.glance.appWidgetBackgroundModifier as widgetBackground
import app.widgets.glance.stringResource as widgetStringResource

class TimetableUpcomingClassWidget : GlanceAppWidget() {
    /**
     * Exact mode makes Glance compose the content for the widget's actual current size instead of
     * a fixed set of sizes.
     */
    override val sizeMode = SizeMode.Exact
    /**
     * Binding the state definition here is what lets currentState read TimetableUpcomingClassInfo
     * from this store, and a change stored there leads to a fresh composition.
     */
    override val stateDefinition = TimetableUpcomingDataStore

    override suspend fun provideGlance(
        context: Context,
        id: GlanceId
    ) {
        provideContent { Content() }
    }

    @Composable
    private fun Content() {
        Surface {
            // The type argument must match the type the data store holds, so the when below can
            // branch on the sealed states.
            val info = currentState<TimetableUpcomingClassInfo>()
            when (info) {
                TimetableUpcomingClassInfo.Loading -> WidgetBox(
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator() }
                is TimetableUpcomingClassInfo.Available -> Widget(info)
                is TimetableUpcomingClassInfo.Unavailable -> UnavailableLayout(
                    actionRunCallback<UpdateInfoAction>()
                )
                else -> {}
            }
        }
    }

    @Composable
    private fun Widget(info: TimetableUpcomingClassInfo.Available) {
        val context = LocalContext.current
        val isEmpty = info.currentData.lessons.isEmpty()

        // The click on the whole background opens the timetable, and the header icons carry their
        // own click actions on top of it.
        Box(
            modifier = widgetBackground(0.dp, 0.dp)
                .clickable { openTimetable(context) },
            contentAlignment = Alignment.TopStart
        ) {
            // Box children are stacked in order, so TopText is placed last to draw it above the
            // full-size empty state and bottom box, which keeps its icons visible and tappable.
            if (isEmpty) {
                EmptyState()
                Box(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    contentAlignment = Alignment.BottomStart
                ) { BottomText(info) }
                TopText()
            } else {
                Column(
                    modifier = GlanceModifier.fillMaxHeight()
                ) {
                    TopText()
                    // defaultWeight gives the list only the height left after the header and the
                    // summary, so a long list cannot push the bottom text out of the widget.
                    LazyColumn(
                        modifier = GlanceModifier.defaultWeight()
                    ) {
                        // Only the first 10 lessons are listed
                        items(info.currentData.lessons.take(10)) { lesson ->
                            LessonView(
                                modifier = GlanceModifier.padding(horizontal = 16.dp),
                                lesson = lesson
                            )
                        }
                    }
                    Box(
                        modifier = GlanceModifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(top = 4.dp, bottom = 12.dp)
                    ) { BottomText(info) }
                }
            }
        }
    }

    /**
     * Top
     */
    @Composable
    private fun TopText(
        modifier: GlanceModifier = GlanceModifier
    ) {
        val context = LocalContext.current
        Box(
            modifier = modifier
                .fillMaxWidth()
        ) {
            // The title shares this Box with the icon row. An end inset of 16 + 72 dp keeps it
            // clear of the icons: two 32 dp icons plus the row's 8 dp end padding also come to 72
            // dp, so a long title is cut to one line before it reaches them.
            Box(
                modifier = GlanceModifier
                    .padding(
                        start = 16.dp,
                        top = 12.dp,
                        end = 16.dp + 72.dp,
                        bottom = 0.dp
                    )
            ) {
                WidgetText(
                    text = widgetStringResource(R.string.upcoming_class_title),
                    color = WidgetTheme.colors.onSurface,
                    fontSize = 15,
                    typeface = FontUtils.loadTypefaceOne(context),
                    maxLines = 1
                )
            }
            // Horizontal End alignment pushes the two icons to the right edge, overlapping the
            // title area that the padding above reserves.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = 4.dp,
                        end = 8.dp,
                        bottom = 0.dp,
                    ),
                horizontalAlignment = Alignment.End,
            ) {
                // Inside the 32 dp touch area, the 4 dp padding leaves a 24 dp glyph. The click
                // runs UpdateInfoAction as a Glance callback rather than opening an activity.
                Image(
                    provider = ImageProvider(R.drawable.ic_update),
                    contentDescription = null,
                    modifier = GlanceModifier
                        .clickable(actionRunCallback<UpdateInfoAction>())
                        .size(32.dp)
                        .padding(4.dp)
                        .cornerRadius(16.dp),
                    colorFilter = ColorFilter.tint(WidgetTheme.colors.onSurface)
                )
                // The 2 dp padding leaves this glyph at 28 dp, slightly larger than the refresh
                // icon within the same 32 dp target.
                Image(
                    provider = ImageProvider(R.drawable.ic_today),
                    contentDescription = null,
                    modifier = GlanceModifier
                        .clickable { context.openCommitActivity() }
                        .size(32.dp)
                        .padding(2.dp)
                        .cornerRadius(16.dp),
                    colorFilter = ColorFilter.tint(WidgetTheme.colors.onSurface)
                )
            }
        }
    }

    /**
     * Empty state
     */
    @Composable
    private fun EmptyState() {
        // Fills the whole widget and centres EmptyStateContent, which the Widget layout then
        // covers with the summary and the header.
        Box(
            modifier = GlanceModifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) { EmptyStateContent() }
    }

    /**
     * Bottom
     */
    @Composable
    private fun BottomText(
        info: TimetableUpcomingClassInfo.Available
    ) {
        val context = LocalContext.current

        // The count shown is lessons left, not lessons done. For example, total 6 and completed 2
        // pass 4 and 6 to the format string. A total of 0 or below falls through to the no-lessons
        // string instead.
        val currentTotal = info.currentData.total()
        val currentCompleted = info.currentData.completed()
        val text =
            if (currentTotal > 0)
                context.getString(
                    R.string.upcoming_class_complete_classes,
                    currentTotal - currentCompleted,
                    currentTotal
                )
            else widgetStringResource(R.string.upcoming_class_no_lessons)

        WidgetText(
            text = text,
            color = WidgetTheme.colors.onSurface,
            fontSize = 14,
            typeface = FontUtils.loadTypefaceTwo(context)
        )
    }
}
