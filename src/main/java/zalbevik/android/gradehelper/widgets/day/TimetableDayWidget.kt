/*
 * Renders a home-screen widget that shows one day's timetable lessons and lets the user step
 * between days. provideGlance hands composition to Content, which reads the state from
 * TimetableDayInfoStore and picks a loading, unavailable or lesson layout. Content creates a
 * single remembered day offset and passes it to both TopBar and Widget. The arrow clicks in TopBar
 * change the offset, and the recomposition that follows makes Widget look up the lessons for today
 * plus that offset. TopBar and Widget each work out today on their own from the system clock in
 * the default time zone.
 */
package zalbevik.android.gradehelper.widgets.day

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.clickable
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
import app.widgets.glance.AppWidgetBox
import app.widgets.glance.GlanceText
import app.widgets.glance.GlanceTheme as AppGlanceTheme
import app.widgets.glance.appWidgetBackgroundModifier
import app.widgets.glance.localLocale
import app.widgets.glance.stringResource
import app.timetable.widgets.LessonView
import app.timetable.widgets.UnavailableLayout
import zalbevik.android.gradehelper.utilities.FontUtils
import formatting.DateFormats
import view.extensions.StringUtils
import java.time.LocalDate
import java.time.format.TextStyle
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn

class TimetableDayWidget : GlanceAppWidget() {
    /**
     * The store supplies the TimetableDayInfo that currentState reads in Content, and its Loading,
     * Available and Unavailable cases decide which layout is drawn.
     */
    override val stateDefinition = TimetableDayInfoStore
    /**
     * Exact mode composes the layout for the widget's actual current size rather than for a fixed
     * set of sizes.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    @Composable
    private fun Content() {
        // Starts at 0, meaning today, whenever this remember slot is created. It is held only in
        // composition memory and never written to the store.
        val dayOffset = remember { mutableIntStateOf(0) }

        AppGlanceTheme {
            when (val info = currentState<TimetableDayInfo>()) {
                TimetableDayInfo.Loading -> {
                    // While loading, only the AppWidgetBox is drawn, with no children.
                    AppWidgetBox(
                        contentAlignment = Alignment.Center
                    ) {
                    }
                }
                is TimetableDayInfo.Available -> {
                    Widget(info, dayOffset)
                }
                is TimetableDayInfo.Unavailable -> {
                    // The layout is handed an action that runs UpdateInfoAction as a callback.
                    UnavailableLayout(
                        actionRunCallback<UpdateInfoAction>()
                    )
                }
            }
        }
    }

    @Composable
    private fun EmptyState() {
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            GlanceText(
                text = stringResource(R.string.no_lessons_today),
                color = AppGlanceTheme.colors.onSurface,
                fontSize = 14,
            )
        }
    }

    @Composable
    private fun TopBar(
        modifier: GlanceModifier = GlanceModifier,
        dayOffset: MutableIntState,
    ) {
        val locale = localLocale()
        val context = LocalContext.current
        // The offset is added to today's date. For example, an offset of -3 on a Wednesday gives
        // the previous Sunday.
        val date = LocalDate.now().plusDays(dayOffset.intValue.toLong())
        val day = date.dayOfWeek.getDisplayName(TextStyle.SHORT, locale).run {
            StringUtils.capitalize(this)
        }
        // Only offsets -1, 0 and 1 get a relative word. An offset of 2, for instance, matches none
        // of the branches and falls through to the locale's date format, capitalised.
        val period = when (date) {
            LocalDate.now() -> {
                stringResource(R.string.today)
            }
            LocalDate.now().minusDays(1) -> {
                stringResource(R.string.yesterday)
            }
            LocalDate.now().plusDays(1) -> {
                stringResource(R.string.tomorrow)
            }
            else -> {
                DateFormats.sameYear().withLocale(locale).format(date).let {
                    StringUtils.capitalize(it)
                }
            }
        }

        Box(
            modifier = modifier.fillMaxWidth(),
        ) {
            // The end padding leaves room for the two day buttons
            Box(
                modifier = GlanceModifier.padding(start = 16.dp, top = 12.dp, end = 16.dp + 72.dp)
            ) {
                GlanceText(
                    text = "$day  •  $period",
                    color = AppGlanceTheme.colors.onSurface,
                    fontSize = 15,
                    typeface = FontUtils.loadTypefaceOne(context),
                    maxLines = 1
                )
            }
            Row(
                modifier = modifier.fillMaxWidth().padding(top = 4.dp).padding(end = 8.dp),
                horizontalAlignment = Alignment.End
            ) {
                // The shown day can move at most 31 days back or ahead
                Image(
                    provider = ImageProvider(R.drawable.ic_chevron_left),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(AppGlanceTheme.colors.onSurface),
                    modifier = GlanceModifier
                        .clickable {
                            // Writing intValue changes state read by TopBar and Widget, so both
                            // recompose with the new day. Pressing left at -31 leaves the value at
                            // -31.
                            dayOffset.intValue = (dayOffset.intValue - 1).coerceAtLeast(-31)
                        }
                        .size(32.dp)
                        .padding(2.dp)
                        .cornerRadius(16.dp)
                )
                Image(
                    provider = ImageProvider(R.drawable.ic_chevron_right),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(AppGlanceTheme.colors.onSurface),
                    modifier = GlanceModifier
                        .clickable {
                            // Mirrors the left arrow: pressing right at 31 leaves the value at 31.
                            dayOffset.intValue = (dayOffset.intValue + 1).coerceAtMost(31)
                        }
                        .size(32.dp)
                        .padding(2.dp)
                        .cornerRadius(16.dp)
                )
            }
        }
    }

    @Composable
    private fun Widget(info: TimetableDayInfo.Available, dayOffset: MutableIntState) {
        val context = LocalContext.current
        // This kotlinx date is the key used to look up lessons. It is built from the same
        // offset that TopBar shows, so the title and the list refer to the same day.
        val day = Clock.System.todayIn(TimeZone.currentSystemDefault())
            .plus(dayOffset.intValue, DateTimeUnit.DAY)

        Box(
            modifier = appWidgetBackgroundModifier(0.dp, 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A day missing from the map is treated the same as a day mapped to an empty list.
            if (info.currentData.lessons.getOrDefault(day, emptyList()).isEmpty()) {
                EmptyState()
                // Inside this Box the children are stacked on top of each other: EmptyState is
                // centred over the full area, TopBar sits at the top, and the no-lessons line is
                // pinned to the bottom start.
                TopBar(
                    dayOffset = dayOffset
                )
                Box(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    GlanceText(
                        text = stringResource(R.string.no_lessons),
                        color = AppGlanceTheme.colors.onSurface,
                        fontSize = 14,
                        typeface = FontUtils.loadTypefaceTwo(context),
                        maxLines = 1
                    )
                }
            } else {
                Column(
                    modifier = GlanceModifier.fillMaxHeight()
                ) {
                    TopBar(
                        dayOffset = dayOffset
                    )
                    // defaultWeight gives the list the height left below TopBar, so a long day
                    // scrolls inside the widget instead of overflowing it.
                    LazyColumn(
                        modifier = GlanceModifier.defaultWeight()
                    ) {
                        // This is the same lookup as the emptiness check above, so in this branch
                        // the list always has at least one lesson.
                        val lessons = info.currentData.lessons.getOrDefault(day, emptyList())
                        items(lessons) { lesson ->
                            LessonView(
                                modifier = GlanceModifier.padding(horizontal = 16.dp),
                                lesson = lesson
                            )
                        }
                    }
                }
            }
        }
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // provideContent keeps the composition alive, so store updates and arrow clicks recompose
        // Content in place.
        provideContent {
            Content()
        }
    }
}
