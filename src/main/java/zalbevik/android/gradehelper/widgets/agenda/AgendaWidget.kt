/*
 * Renders a Glance home-screen widget that lists agenda events grouped by date, reading its state
 * from AgendaInfoStore through currentState. provideGlance hands renderContent to provideContent,
 * and the AgendaInfo state then picks one of three layouts: a spinner, an unavailable layout wired
 * to AgendaInfoUpdateAction, or the agenda itself. The agenda shows today and tomorrow first, each
 * with a header and either its events or a placeholder line, followed by every other date in the
 * data in ascending order. Each event row carries an AgendaToggleAction holding that event's id,
 * and the header row offers a reload callback and a shortcut that opens the main agenda.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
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
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.Text
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.FontUtils
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import app.timetable.widgets.DateHeader as AgendaDayHeader
import app.timetable.widgets.EventView as AgendaEventRow
import app.timetable.widgets.UnavailableLayout
import app.timetable.widgets.openMainAgenda as openAgenda
import app.widgets.glance.AppWidgetBox as WidgetSurface
import app.widgets.glance.GlanceText as WidgetText
import app.widgets.glance.GlanceTheme as WidgetTheme
import app.widgets.glance.GlanceTheme as WidgetThemeValues
import app.widgets.glance.appWidgetBackgroundModifier as surfaceModifier
import app.widgets.glance.stringResource as widgetString

class AgendaWidget : GlanceAppWidget() {

    /**
     * Exact size mode composes the layout for the actual size of each placed widget instance, so
     * the weighted list below fills whatever height the launcher gives it.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    /**
     * Registering the store here is what lets currentState<AgendaInfo>() in renderContent read the
     * value AgendaInfoStore holds for this widget id.
     */
    override val stateDefinition = AgendaInfoStore

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            renderContent()
        }
    }

    @Composable
    private fun renderContent() {
        WidgetTheme {
            // The state is read inside WidgetTheme, so whichever of the three layouts is chosen
            // picks up the same theme colors.
            val info = currentState<AgendaInfo>()
            // The retry action for the unavailable case is AgendaInfoUpdateAction, while the
            // header's reload icon uses AgendaInfoReloadOnceAction.
            when (info) {
                is AgendaInfo.Loading -> WidgetSurface(contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                is AgendaInfo.Available -> renderWidget(info)
                is AgendaInfo.Unavailable -> UnavailableLayout(actionRunCallback<AgendaInfoUpdateAction>())
            }
        }
    }

    @Composable
    private fun renderEmptyState() {
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(text = widgetString(R.string.agenda_empty_state))
        }
    }

    @Composable
    private fun renderTopText(modifier: GlanceModifier = GlanceModifier) {
        val context = LocalContext.current
        // Glance Box stacks its children, so the title box and the icon row share the same area
        // and the row's End alignment pushes the icons over the title's padded end.
        Box(modifier = modifier.fillMaxWidth()) {
            // End padding leaves room for the two action icons
            Box(
                modifier = GlanceModifier.padding(start = 16.dp, top = 12.dp, end = 16.dp + 72.dp)
            ) {
                WidgetText(
                    text = widgetString(R.string.agenda_title),
                    color = WidgetThemeValues.colors.textColor,
                    fontSize = 15,
                    typeface = FontUtils.loadTypefaceOne(context),
                    maxLines = 1
                )
            }
            // Two 32dp icons plus this row's 8dp end padding take 72dp, which matches the extra
            // 72dp of end padding on the title box so a single-line title stops before the icons.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp, end = 8.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // The reload icon runs a callback action, while the calendar icon below uses a
                // lambda that opens the main agenda with the composition's context.
                Image(
                    provider = ImageProvider(R.drawable.ic_replay_18px_gray),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(WidgetThemeValues.colors.textColor),
                    modifier = GlanceModifier
                        .clickable(actionRunCallback<AgendaInfoReloadOnceAction>())
                        .size(32.dp)
                        .padding(4.dp)
                        .cornerRadius(16.dp)
                )
                Image(
                    provider = ImageProvider(R.drawable.ic_calendar_today_18px_gray),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(WidgetThemeValues.colors.textColor),
                    modifier = GlanceModifier
                        .clickable { openAgenda(context) }
                        .size(32.dp)
                        .padding(2.dp)
                        .cornerRadius(16.dp)
                )
            }
        }
    }

    @Composable
    private fun renderWidget(b: AgendaInfo.Available) {
        val context = LocalContext.current
        // Today is taken in the device's default time zone on each composition, and dates in the
        // data are matched to it and to tomorrow by plain equality.
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        val tomorrow = today.plus(1, DateTimeUnit.DAY)
        val data = b.currentData.write()
        // Dates other than today and tomorrow, each shown as its own section
        val otherDates = data.keys.filter { it != today && it != tomorrow }.sorted()
        // all() is true for an empty map as well, so data with no dates at all also gets the empty
        // state.
        val noEvents = data.all { it.value.isEmpty() }
        Box(
            modifier = surfaceModifier(0.dp, 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // In the empty case the centered message, the bottom caption and the header row are
            // stacked in one Box, with renderTopText drawn last so it sits on top at the upper
            // edge.
            if (noEvents) {
                renderEmptyState()
                Box(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    WidgetText(
                        text = widgetString(R.string.agenda_widget_title),
                        color = WidgetThemeValues.colors.textColor,
                        fontSize = 14,
                        typeface = FontUtils.loadTypefaceTwo(context),
                        maxLines = 1
                    )
                }
                renderTopText()
            } else {
                Column(modifier = GlanceModifier.fillMaxHeight()) {
                    renderTopText()
                    // defaultWeight lets the list take all height left under the header row inside
                    // the full-height column.
                    LazyColumn(modifier = GlanceModifier.defaultWeight()) {
                        item {
                            AgendaDayHeader(today, GlanceModifier.padding(top = 8.dp))
                        }
                        // Today's header is emitted even when the map has no entry for today;
                        // getOrDefault then yields an empty list and the placeholder line is shown
                        // instead of rows.
                        val todayEvents = data.getOrDefault(today, emptyList())
                        if (todayEvents.isEmpty()) {
                            item {
                                Text(text = widgetString(R.string.agenda_no_events))
                            }
                        } else {
                            // Each row's callback carries the event's id under eventIdKey, which
                            // is how AgendaToggleAction knows which event was tapped.
                            items(todayEvents) { event ->
                                AgendaEventRow(
                                    event,
                                    actionRunCallback<AgendaToggleAction>(
                                        actionParametersOf(AgendaToggleAction.eventIdKey to event.id)
                                    )
                                )
                            }
                        }
                        item {
                            AgendaDayHeader(tomorrow, GlanceModifier.padding(top = 12.dp))
                        }
                        // Tomorrow follows the same rule as today: header always shown,
                        // placeholder when there are no events.
                        val tomorrowEvents = data.getOrDefault(tomorrow, emptyList())
                        if (tomorrowEvents.isEmpty()) {
                            item {
                                Text(text = widgetString(R.string.agenda_no_events))
                            }
                        } else {
                            items(tomorrowEvents) { event ->
                                AgendaEventRow(
                                    event,
                                    actionRunCallback<AgendaToggleAction>(
                                        actionParametersOf(AgendaToggleAction.eventIdKey to event.id)
                                    )
                                )
                            }
                        }
                        // Other dates get no placeholder text; a date whose list is empty still
                        // shows its header, followed directly by the 8dp spacer.
                        for (date in otherDates) {
                            item {
                                AgendaDayHeader(date, GlanceModifier.padding(top = 16.dp))
                            }
                            // Rows for these dates come from a fresh write() call on currentData
                            // rather than from the data map read at the top of renderWidget.
                            val events = b.currentData.write().getOrDefault(date, emptyList())
                            items(events) { event ->
                                AgendaEventRow(
                                    event,
                                    actionRunCallback<AgendaToggleAction>(
                                        actionParametersOf(AgendaToggleAction.eventIdKey to event.id)
                                    )
                                )
                            }
                            // The spacer closes each extra date's section, separating it from the
                            // next header on top of that header's 16dp top padding.
                            item {
                                Spacer(modifier = GlanceModifier.height(8.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}
