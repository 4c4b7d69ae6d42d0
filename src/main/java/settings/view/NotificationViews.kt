/*
 * Draws two notification settings sections, for class alerts and for a task summary, as composable
 * extensions on NotificationPreferenceFragment. Each section collects the fragment's state fields
 * with collectAsState and reads them to show switches and summary text. Toggles and row taps only
 * call back into the fragment through its setters, pickers and channel-settings openers. What is
 * shown changes only after the fragment updates those fields. The private helpers at the end read
 * State values and turn day and time sets into text through DayTimeFormatter.
 */
package settings.view

import android.content.Context
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.notify.DayTimeFormatter
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.format.TextStyle
import R8.NotificationPreferenceFragment
import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle
import theme.rippleColor

/**
 * Shows a card with the timetable-alert switch, a footer, and a tappable row whose summary comes
 * from maxMinutesSummary. On Android O and above it also shows a row that opens the channel
 * settings.
 */
@Composable
fun NotificationPreferenceFragment.classAlertSection(
    modifier: Modifier
) {
    // Reading .value inside composition subscribes this composable, so it recomposes when the
    // collected flow emits a new value.
    fun readAlertState(timetableEnabledState: State<Boolean>): Boolean = timetableEnabledState.value
    fun readAlertText(maxMinutesState: State<String>): String = maxMinutesState.value

    val timetableEnabledState = timetableEnabled.collectAsState()
    val maxMinutesState = maxMinutesSummary.collectAsState()

    // Notification channels exist only from API 26 (O), so this flag decides whether the
    // channel-settings row is drawn and which shape the row above it uses.
    val oreoOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    SectionHeader(modifier, stringResource(id = R.string.notification_class_title))

    val shapes = CornerRadii

    Row(
        modifier = modifier
            .cardCustomMaterialStyle(shapes.LARGE, cardColor())
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = stringResource(id = R.string.notification_class_title),
            modifier = Modifier.align(Alignment.CenterVertically),
            style = titleTextStyle()
        )
        Spacer(modifier = Modifier.weight(1f))
        // The switch does not hold its own state. A toggle calls setTimetableEnabled, and the
        // thumb moves only once timetableEnabled emits the new value back through
        // timetableEnabledState.
        Switch(
            checked = readAlertState(timetableEnabledState),
            onCheckedChange = { setTimetableEnabled(it) },
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 8.dp)
        )
    }
    // The footer and the 24dp spacer separate the switch card from the group of rows below.
    sectionFooter(modifier, stringResource(id = R.string.notification_alert_settings))
    Spacer(modifier = Modifier.height(24.dp))
    // The card shape depends on oreoOrHigher. With the channel row drawn underneath it uses
    // END_LARGE, and otherwise LARGE. remember keeps one MutableInteractionSource across
    // recompositions so the ripple state is not reset.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .cardCustomMaterialStyle(
                if (oreoOrHigher) shapes.END_LARGE else shapes.LARGE,
                cardColor()
            )
            .clickable(
                indication = ripple(color = rippleColor()),
                interactionSource = remember { MutableInteractionSource() }
            ) { showMaxMinutesPicker() }
            .padding(horizontal = 16.dp)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 16.dp)
        ) {
            Text(
                text = stringResource(id = R.string.notification_class_time_title),
                modifier = Modifier.align(Alignment.Start),
                style = titleTextStyle()
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The summary string is used as the fragment already formatted it. Nothing is computed
            // here.
            Text(
                text = readAlertText(maxMinutesState),
                modifier = Modifier.align(Alignment.Start),
                style = summaryTextStyle()
            )
        }
    }
    // The 2dp spacer leaves a thin gap between this row and the card above, as between the rows in
    // taskSummarySection.
    if (oreoOrHigher) {
        Spacer(modifier = Modifier.height(2.dp))

        // defaultMinSize keeps this single-line row at least 56dp tall even if the text would be
        // shorter.
        Row(
            modifier = modifier
                .defaultMinSize(minHeight = 56.dp)
                .cardCustomMaterialStyle(shapes.SMALL, cardColor())
                .clickable(
                    indication = ripple(color = rippleColor()),
                    interactionSource = remember { MutableInteractionSource() }
                ) { openTimetableChannelSettings() }
                .padding(horizontal = 16.dp)
        ) {
            Text(
                text = stringResource(id = R.string.notification_summary_channel_settings),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(vertical = 16.dp),
                style = titleTextStyle()
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}


/**
 * Builds the task summary section in this order: a master switch bound to agendaEnabled, a footer,
 * a days-of-week row, a times-of-day row, a row with a sticky-notification switch, and, on O and
 * above, a channel-settings row.
 */
@Composable
fun NotificationPreferenceFragment.taskSummarySection(
    modifier: Modifier
) {
    fun readToggleState(notificationsEnabledState: State<Boolean>): Boolean =
        notificationsEnabledState.value

    fun readSummarySet(daysOfWeekState: State<Set<DayOfWeek>>): Set<DayOfWeek> = daysOfWeekState.value

    // Four separate states are collected, so each one recomposes this section on its own
    // emissions. agendaEnabled and notificationsEnabled drive two different switches.
    val agendaEnabledState = agendaEnabled.collectAsState()
    val notificationsEnabledState = notificationsEnabled.collectAsState()
    val timesOfDayState = selectedTimesOfDay.collectAsState()
    val daysOfWeekState = selectedDaysOfWeek.collectAsState()
    val oreoOrHigher = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O

    SectionHeader(modifier, stringResource(id = R.string.notification_summary_title))

    val shapes = CornerRadii

    Row(
        modifier = modifier
            .cardCustomMaterialStyle(shapes.LARGE, cardColor())
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = stringResource(id = R.string.notification_summary_title),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 16.dp),
            style = titleTextStyle()
        )
        Spacer(modifier = Modifier.weight(1f))
        // Although the helper is named readToggleState, this master switch shows agendaEnabled and
        // writes through setAgendaEnabled.
        Switch(
            checked = readToggleState(agendaEnabledState),
            onCheckedChange = { setAgendaEnabled(it) },
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 8.dp)
        )
    }
    sectionFooter(modifier, stringResource(id = R.string.notification_summary_footer))
    Spacer(modifier = Modifier.height(24.dp))
    // Tapping anywhere on this row calls showDaysOfWeekPicker. The summary below shows whatever
    // selectedDaysOfWeek holds after the picker updates it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .cardCustomMaterialStyle(shapes.END_LARGE, cardColor())
            .clickable(
                indication = ripple(color = rippleColor()),
                interactionSource = remember { MutableInteractionSource() }
            ) { showDaysOfWeekPicker() }
            .padding(horizontal = 16.dp)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 16.dp)
        ) {
            Text(
                text = stringResource(id = R.string.notification_summary_days_title),
                modifier = Modifier.align(Alignment.Start),
                style = titleTextStyle()
            )
            Spacer(modifier = Modifier.height(4.dp))
            // formatSummaryStyled uses its default TextStyle.SHORT and the locale from
            // MyApplication.getLocale, so day names follow the app locale rather than only the
            // system default.
            Text(
                text = formatSummaryStyled(readSummarySet(daysOfWeekState), LocalContext.current),
                modifier = Modifier.align(Alignment.Start),
                style = summaryTextStyle()
            )
        }
    }
    Spacer(modifier = Modifier.height(2.dp))
    // Only the color is passed here, so cardCustomMaterialStyle uses its default shape for this
    // middle row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .cardCustomMaterialStyle(color = cardColor())
            .clickable(
                indication = ripple(color = rippleColor()),
                interactionSource = remember { MutableInteractionSource() }
            ) { showTimesOfDayPicker() }
            .padding(horizontal = 16.dp)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 16.dp)
        ) {
            Text(
                text = stringResource(id = R.string.notification_summary_time_title),
                modifier = Modifier.align(Alignment.Start),
                style = titleTextStyle()
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Times are read from selectedTimesOfDay and formatted with the current Context by
            // DayTimeFormatter.formatTimesOfDay.
            Text(
                text = formatSummary(readSelectedSet(timesOfDayState), LocalContext.current),
                modifier = Modifier.align(Alignment.Start),
                style = summaryTextStyle()
            )
        }
    }
    Spacer(modifier = Modifier.height(2.dp))
    // ConstraintLayout lets the title and subtitle take all width left of the switch and wrap,
    // while the switch stays centered on the right.
    ConstraintLayout(
        modifier = modifier
            .fillMaxSize()
            .cardCustomMaterialStyle(
                if (oreoOrHigher) shapes.SMALL else shapes.SMALL,
                cardColor()
            )
            .padding(horizontal = 16.dp, vertical = 16.dp)
    ) {
        val (title, subtitle, toggle) = createRefs()

        Text(
            text = stringResource(id = R.string.notification_sticky_title),
            modifier = Modifier.constrainAs(title) {
                top.linkTo(parent.top)
                // Linking the end to the toggle's start with a 16dp margin and using
                // fillToConstraints makes the text width the space from the parent's start to 16dp
                // before the switch.
                end.linkTo(toggle.start, margin = 16.dp)
                start.linkTo(parent.start)
                width = Dimension.fillToConstraints
            },
            style = titleTextStyle()
        )
        Text(
            text = stringResource(id = R.string.notification_sticky_subtitle),
            modifier = Modifier
                .constrainAs(subtitle) {
                    // The subtitle sits under the title and is also linked to the parent's bottom.
                    // This closes the vertical chain declared below.
                    top.linkTo(title.bottom)
                    end.linkTo(toggle.start, margin = 16.dp)
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                }
                .padding(top = 4.dp),
            style = captionTextStyle()
        )

        // This switch is bound to notificationsEnabled and setNotificationsEnabled, independent of
        // the agenda switch above.
        Switch(
            checked = isEnabled(notificationsEnabledState),
            onCheckedChange = { setNotificationsEnabled(it) },
            modifier = Modifier.constrainAs(toggle) {
                // Linking both top and bottom to the parent centers the switch vertically,
                // whatever height the wrapped text gives the row.
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
            }
        )

        // A packed chain keeps the title and subtitle together as one block, centered vertically,
        // instead of spreading them apart.
        createVerticalChain(title, subtitle, chainStyle = ChainStyle.Packed)
    }
    // This is shown only on O and above. It opens the agenda channel's system settings through
    // openAgendaChannelSettings.
    if (oreoOrHigher) {

        Spacer(modifier = Modifier.height(2.dp))

        Row(
            modifier = modifier
                .defaultMinSize(minHeight = 56.dp)
                .cardCustomMaterialStyle(shapes.SMALL, cardColor())
                .clickable(
                    indication = ripple(color = rippleColor()),
                    interactionSource = remember { MutableInteractionSource() }
                ) { openAgendaChannelSettings() }
                .padding(horizontal = 16.dp)
        ) {
            Text(
                text = stringResource(id = R.string.notification_summary_channel_settings),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(vertical = 16.dp),
                style = titleTextStyle()
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Reads the sticky-notification state. It is called during composition, so the read subscribes the
 * caller to changes.
 */
private fun isEnabled(
    notificationsEnabledState: State<Boolean>
): Boolean =
    notificationsEnabledState.value

private fun readSelectedSet(timesOfDayState: State<Set<LocalTime>>): Set<LocalTime> = timesOfDayState.value

/**
 * Passes the whole set to DayTimeFormatter.formatTimesOfDay, which builds the text for the chosen
 * times.
 */
private fun formatSummary(set: Set<LocalTime>, context: Context): String =
    DayTimeFormatter.formatTimesOfDay(context, set)

/**
 * The style parameter defaults to SHORT, and the only caller relies on that default. The locale
 * comes from MyApplication for the given context.
 */
private fun formatSummaryStyled(
    set: Set<DayOfWeek>,
    context: Context,
    style: TextStyle = TextStyle.SHORT
): String = DayTimeFormatter.formatDaysOfWeek(context, set, style, MyApplication.getLocale(context))
