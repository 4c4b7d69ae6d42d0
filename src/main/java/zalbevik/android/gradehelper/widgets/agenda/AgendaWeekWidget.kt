/*
 * Renders a home-screen widget that shows one week of agenda events. It has a header with the
 * month and year plus buttons, a seven-day strip with event dots and a selection underline, and a
 * list of the events for the chosen day. Content reads AgendaWeekInfo from the widget's state
 * definition and picks a loading, available or unavailable layout. Two remembered values, a week
 * offset and a selected date, are passed down so that TopBar changes the offset and WeekBar
 * changes the date. Widget then derives the visible week from the offset and builds the event list
 * from the selected date. Events come from the eventsByDate map keyed by the converted date, and tapping
 * an item runs a toggle callback that carries its id.
 */
package zalbevik.android.gradehelper.widgets.agenda

import app.timetable.widgets.EventView as AgendaEventItem
import app.timetable.widgets.UnavailableLayout
import app.timetable.widgets.openWidgetAddActivity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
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
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.FontUtils
import dateformat.DateFormats
import view.extensions.capitalizeFirst
import kotlinx.datetime.toKotlinLocalDate as fromLocalDate
import app.widgets.glance.AppWidgetBox
import app.widgets.glance.GlanceText as WidgetText
import app.widgets.glance.GlanceTheme as WidgetTheme
import app.widgets.glance.appWidgetBackgroundModifier as widgetBackgroundModifier
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

class AgendaWeekWidget : GlanceAppWidget() {
    /**
     * Exact size mode makes Glance compose the content for the size the widget is actually shown
     * at, instead of picking from a fixed set of sizes.
     */
    override val sizeMode: SizeMode = SizeMode.Exact
    /**
     * Supplies the AgendaWeekInfo that currentState reads in Content, so a new stored value
     * recomposes the widget.
     */
    override val stateDefinition = AgendaWeekInfoStore

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            Content()
        }
    }

    @Composable
    private fun Content() {
        // Week offset counted from the current week, starting at 0; TopBar keeps it between 0 and
        // 51.
        val weekOffset = remember { mutableIntStateOf(0) }
        // Starts on today; it decides which day's events are listed and which column gets the
        // underline.
        val selectedDate = remember { mutableStateOf(LocalDate.now()) }

        WidgetTheme {
            // Read inside WidgetTheme so each state branch is drawn with the theme colors.
            val info = currentState<AgendaWeekInfo>()
            when (info) {
                is AgendaWeekInfo.Loading -> {
                    AppWidgetBox(contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = WidgetTheme.colors.primary)
                    }
                }

                is AgendaWeekInfo.Available -> {
                    // The offset and selected date are passed as state holders, not values, so the
                    // child composables can write them back.
                    Widget(info, weekOffset, selectedDate)
                }

                is AgendaWeekInfo.Unavailable -> {
                    // The unavailable layout is given the update action as the callback it runs.
                    UnavailableLayout(
                        actionRunCallback<AgendaWeekInfoUpdateAction>(),
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Shown in place of the list when the selected day has no events, or has no entry in the map.
     */
    @Composable
    private fun EmptyState() {
        Box(modifier = GlanceModifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = "No Events Found",
                style = TextStyle(color = WidgetTheme.colors.primary)
            )
        }
    }

    /**
     * The title formats the date it is given, which Widget passes as the week's first day. A week
     * that crosses two months is therefore titled with the month of its first day.
     */
    @Composable
    private fun TopBar(
        modifier: GlanceModifier = GlanceModifier,
        date: LocalDate,
        weekOffset: MutableIntState
    ) {
        val context = LocalContext.current
        Box(
            modifier = modifier
                .fillMaxWidth()
        ) {
            // The title and the button row share one Box and overlap. The extra 72dp of end
            // padding keeps room on the right of the title for the buttons.
            Box(
                modifier = GlanceModifier.padding(
                    start = 16.dp, top = 12.dp, end = 16.dp + 72.dp
                ),
            ) {
                WidgetText(
                    text = DateFormats.monthYear.format(date).capitalizeFirst(),
                    color = WidgetTheme.colors.primary,
                    fontSize = 15,
                    typeface = FontUtils.loadTypefaceOne(context = context),
                    maxLines = 1
                )
            }
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(
                        top = 4.dp,
                        end = 8.dp
                    ),
                horizontalAlignment = Alignment.End,
            ) {
                // The week offset stays between 0 and 51
                if (weekOffset.intValue > 0) {
                    // The back arrow only appears above offset 0, so the strip never moves before
                    // the current week.
                    Image(
                        provider = ImageProvider(R.drawable.left_arrow_icon),
                        contentDescription = null,
                        modifier = GlanceModifier
                            .clickable {
                                // The lower bound repeats the visibility check above, so the
                                // offset cannot drop below 0.
                                weekOffset.intValue = (weekOffset.intValue - 1).coerceAtLeast(0)
                            }
                            .size(32.dp)
                            .padding(4.dp)
                            .cornerRadius(16.dp),
                        colorFilter = ColorFilter.tint(WidgetTheme.colors.primary)
                    )
                }
                Image(
                    provider = ImageProvider(R.drawable.right_arrow_icon),
                    contentDescription = null,
                    modifier = GlanceModifier
                        .clickable {
                            // The offset is clamped at 51. Pressing forward at 51 leaves it at 51,
                            // so the furthest visible week is 51 weeks ahead.
                            weekOffset.intValue = (weekOffset.intValue + 1).coerceAtMost(51)
                        }
                        .size(32.dp)
                        .padding(4.dp)
                        .cornerRadius(16.dp),
                    colorFilter = ColorFilter.tint(WidgetTheme.colors.primary)
                )
                // Refresh does not change the offset or the date; it only runs the reload-once
                // callback.
                Image(
                    provider = ImageProvider(R.drawable.ic_refresh_24dp),
                    contentDescription = null,
                    modifier = GlanceModifier
                        .clickable(actionRunCallback<AgendaWeekInfoReloadOnceAction>())
                        .size(32.dp)
                        .padding(4.dp)
                        .cornerRadius(16.dp),
                    colorFilter = ColorFilter.tint(WidgetTheme.colors.primary)
                )
                Image(
                    provider = ImageProvider(R.drawable.ic_plus),
                    contentDescription = null,
                    modifier = GlanceModifier
                        .clickable {
                            // Uses the context captured from LocalContext at the top of TopBar.
                            openWidgetAddActivity(context)
                        }
                        .size(32.dp)
                        .padding(2.dp)
                        .cornerRadius(16.dp),
                    colorFilter = ColorFilter.tint(WidgetTheme.colors.primary)
                )
            }
        }
    }

    /**
     * Draws seven equal columns starting at startOfWeek. Each column shows the weekday, the day
     * number, an event dot and a selection underline.
     */
    @Composable
    private fun WeekBar(
        modifier: GlanceModifier = GlanceModifier,
        info: AgendaWeekInfo.Available,
        selectedDate: MutableState<LocalDate>,
        startOfWeek: LocalDate,
    ) {
        val context = LocalContext.current
        // Today is read at composition time and is used only to choose colors.
        val today = LocalDate.now()
        val events = info.currentData.eventsByDate
        Row(
            modifier = modifier.fillMaxWidth(),
        ) {
            // Covers seven days, from startOfWeek up to startOfWeek plus six days.
            for (i in 0..6) {
                val currentDate = startOfWeek.plusDays(i.toLong())
                // defaultWeight gives each day an equal share of the row. Tapping a column sets
                // selectedDate, which recomposes Widget with that day's events.
                Column(
                    modifier = GlanceModifier
                        .defaultWeight()
                        .clickable {
                            selectedDate.value = currentDate
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    WidgetText(
                        text = DateFormats.weekdayShort.format(currentDate).capitalizeFirst(),
                        color = if (currentDate == today) {
                            WidgetTheme.colors.primary
                        } else {
                            WidgetTheme.colors.onSurfaceVariant
                        },
                        fontSize = 10,
                        typeface = FontUtils.loadTypefaceOne(context = context),
                        maxLines = 1
                    )
                    WidgetText(
                        text = DateFormats.dayOfMonth.format(currentDate).capitalizeFirst(),
                        color = if (currentDate == today) {
                            WidgetTheme.colors.primary
                        } else if (currentDate.isBefore(today)) {
                            WidgetTheme.colors.onSurfaceVariant
                        } else {
                            WidgetTheme.colors.onSurface
                        },
                        fontSize = 15,
                        typeface = FontUtils.getEmphasisTypeface(context = context),
                        maxLines = 1
                    )
                    Spacer(modifier = GlanceModifier.height(1.dp))
                    // Dot under days that have events
                    if (!events[currentDate.fromLocalDate()].isNullOrEmpty()) {
                        // The dot is shown only when the map holds a non-empty list for this date.
                        Image(
                            provider = ImageProvider(R.drawable.ic_dot),
                            contentDescription = null,
                            modifier = GlanceModifier.size(4.dp),
                            colorFilter = ColorFilter.tint(WidgetTheme.colors.primary)
                        )
                    } else {
                        // A 4dp spacer replaces the 4dp dot, so every column keeps the same height
                        // whether or not it has events.
                        Spacer(modifier = GlanceModifier.height(4.dp))
                    }
                    Spacer(modifier = GlanceModifier.height(1.dp))
                    // The underline is always 2dp tall and is only colored when it is selected, so
                    // the layout does not shift when the selection moves.
                    Row(
                        modifier = GlanceModifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .background(
                                if (currentDate == selectedDate.value) {
                                    WidgetTheme.colors.primary
                                } else {
                                    ColorProvider(Color.Transparent)
                                }
                            )
                    ) {}
                }
            }
        }
    }

    /**
     * Combines the header, the week strip, a divider and either the empty state or the event list,
     * all built from the same Available info.
     */
    @Composable
    private fun Widget(
        info: AgendaWeekInfo.Available,
        weekOffset: MutableIntState,
        selectedDate: MutableState<LocalDate>,
    ) {
        val context = LocalContext.current
        val events = info.currentData.eventsByDate
        // Moves today forward by the offset in weeks, then steps back to the configured first
        // weekday. For example, if today is a Wednesday, the offset is 1 and firstDayOfWeek is MONDAY,
        // it adds seven days and then goes back two days to the Monday of that week.
        val startOfWeek = LocalDate.now().plusWeeks(weekOffset.intValue.toLong()).with(
            TemporalAdjusters.previousOrSame(info.currentData.firstDayOfWeek)
        )
        // This is null when the selected date has no key in the map, and isNullOrEmpty treats that
        // the same as an empty list.
        val selectedDayEvents = events[selectedDate.value.fromLocalDate()]
        val empty = selectedDayEvents.isNullOrEmpty()
        Column(
            modifier = widgetBackgroundModifier(0.dp, 0.dp)
        ) {
            // Top bar
            TopBar(date = startOfWeek, weekOffset = weekOffset)

            Spacer(modifier = GlanceModifier.height(2.dp))

            // Week bar
            WeekBar(info = info, selectedDate = selectedDate, startOfWeek = startOfWeek)
            // A 1dp divider uses the outline color at 10% alpha. getColor resolves the provider
            // into a concrete Color first so that its alpha can be changed.
            Row(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(WidgetTheme.colors.outline.getColor(context).copy(alpha = 0.1f))
            ) {}
            // This spacer mirrors the one above the week strip, so there is a 2dp gap on each side
            // of the strip.
            Spacer(modifier = GlanceModifier.height(2.dp))

            // Agenda list
            if (empty) {
                EmptyState()
            }
            else {
                LazyColumn {
                    // getOrDefault returns an empty list for a missing key, though this branch
                    // runs only when the list is non-empty. Each item's toggle action passes the
                    // event id under eventIdKey.
                    items(events.getOrDefault(selectedDate.value.fromLocalDate(), emptyList())) { event ->
                        AgendaEventItem(
                            event,
                            actionRunCallback<AgendaWeekToggleAction>(
                                actionParametersOf(AgendaWeekToggleAction.eventIdKey to event.id)
                            )
                        )
                    }
                }
            }
        }
    }
}
