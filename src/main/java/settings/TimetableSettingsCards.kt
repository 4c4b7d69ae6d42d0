/*
 * Builds the settings cards from shared pieces: Card stacks rows in a rounded surface, and
 * SettingRow lays out a title, an optional value and an optional trailing control. Each card reads
 * TimetableSettingsViewModel through observeAsState or collectAsState, so it recomposes whenever a
 * value changes. Values are null until the LiveData first emits, and each card shows a fallback
 * until then. A tap either calls back to the caller or, for the week start, writes straight to the
 * view model.
 */
package settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.billing.TimetableSettingsViewModel
import preferences.AppPreferences
import theme.appFontFamily
import theme.primaryTextColor
import typography.bodyTextStyle
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Timetable

/*
 * The cards of the timetable settings sheet (written from their caller, timetable.SettingsBottomSheetFragment):
 * each a rounded surface of rows; a row shows a title and the current value and runs its action when tapped.
 */

@Composable
fun SectionTitle(modifier: Modifier, text: String) {
    // The 8dp bottom padding is the gap between the title and the card under it.
    Text(text, modifier = modifier.padding(bottom = 8.dp), fontFamily = appFontFamily,
        fontWeight = FontWeight.Medium, fontSize = 14.sp, color = primaryTextColor())
}

/**
 * Fills the width and clips to 16dp rounded corners; the Column stacks the rows of a card one
 * under another.
 */
@Composable
internal fun Card(modifier: Modifier, color: Color, content: @Composable () -> Unit) {
    // The caller's modifier comes first, so its padding sits outside the rounded surface.
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = color) {
        Column { content() }
    }
}

@Composable
internal fun SettingRow(title: String, value: String?, onClick: (() -> Unit)?, trailing: (@Composable () -> Unit)? = null) {
    // clickable is added only when onClick is non-null, so a row without an action shows no
    // ripple. It comes before the padding, so the padded area takes taps too.
    Row(modifier = Modifier.fillMaxWidth()
        .let { if (onClick != null) it.clickable(onClick = onClick) else it }
        .padding(horizontal = 16.dp, vertical = 12.dp)) {
        // weight(1f) gives the text all the width the trailing content does not use, which pushes
        // that content to the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontFamily = appFontFamily, fontSize = 16.sp, color = primaryTextColor())
            // A null value draws the title alone.
            if (value != null) Text(value, style = bodyTextStyle())
        }
        trailing?.invoke()
    }
}

/** The planner's timetables and the shared ones: select one, open its options, add one, or add a shared one. */
@Composable
fun TimetablesCard(
    modifier: Modifier,
    color: Color,
    viewModel: TimetableSettingsViewModel,
    onSelect: (Timetable) -> Unit,
    onOptions: (Timetable) -> Unit,
    onNew: () -> Unit,
    onNewShared: () -> Unit,
) {
    // This is null until the LiveData emits; orEmpty below then treats it as no timetables.
    val own by viewModel.lessonsForPlanner.observeAsState()
    // Shared timetables start as an empty list and appear after the flow's first emission.
    val shared by viewModel.collaborativeTimetables.collectAsState(initial = emptyList())
    val selectedId by viewModel.defaultTimetable.observeAsState()
    // Own timetables come before shared ones. Every row whose id equals defaultTimetable is marked
    // selected, so an id found in both lists would be marked twice.
    Card(modifier, color) {
        (own.orEmpty() + shared).forEach { timetable ->
            SettingRow(
                timetable.title,
                if (timetable.id == selectedId) stringResource(R.string.timetable_selected) else null,
                { onSelect(timetable) },
            ) {
                // The dots have their own clickable, so a tap on them opens the options instead of
                // selecting the timetable.
                Text("⋮", modifier = Modifier.clickable { onOptions(timetable) }.padding(horizontal = 8.dp),
                    fontSize = 20.sp, color = primaryTextColor())
            }
        }
        // The two add rows always come last, and they are shown even when there are no timetables.
        SettingRow(stringResource(R.string.timetable_create), null, onNew)
        SettingRow(stringResource(R.string.create_collaborative_timetable_title), null, onNewShared)
    }
}

/** The first day of the week; tapping steps through the locale's day, Monday and Sunday. */
@Composable
fun TimetableDetailsCard(modifier: Modifier, color: Color, viewModel: TimetableSettingsViewModel) {
    val startOfWeek by viewModel.startOfWeek.observeAsState()
    // The stored start-of-week value is the index into this list: 0 is the locale's day, 1 Monday,
    // 2 Sunday.
    val labels = listOf(R.string.week_start_locale, R.string.monday, R.string.sunday)
    Card(modifier, color) {
        // Null reads as 0 and out-of-range values are clamped, so 5 shows Sunday. A tap stores
        // (value + 1) % 3, so 2 wraps back to 0.
        SettingRow(stringResource(R.string.week_start), stringResource(labels[(startOfWeek ?: 0).coerceIn(0, 2)]),
            { viewModel.setStartOfWeek(((startOfWeek ?: 0) + 1) % 3) })
    }
}

/** The default time and duration of a new lesson, and the holidays. */
@Composable
fun ScheduleCard(
    modifier: Modifier,
    viewModel: TimetableSettingsViewModel,
    color: Color,
    onSchedule: () -> Unit,
    onHolidays: () -> Unit,
) {
    val duration by viewModel.defaultDuration.observeAsState()
    val start by viewModel.defaultStartTimeLive.observeAsState()
    Card(modifier, color) {
        // Before the values arrive, the start time shows as empty text and the duration as 0.
        SettingRow(stringResource(R.string.timetable_default_lesson),
            stringResource(R.string.timetable_default_lesson_value, start?.toString() ?: "", duration ?: 0), onSchedule)
        SettingRow(stringResource(R.string.holidays), null, onHolidays)
    }
}

/** The layout (day or week), the days and details shown, and the labels of rotation days. */
@Composable
fun DisplayCard(
    modifier: Modifier,
    viewModel: TimetableSettingsViewModel,
    color: Color,
    onLayout: () -> Unit,
    onView: () -> Unit,
    onStyle: () -> Unit,
) {
    val layout by viewModel.timetableModeLive.observeAsState()
    val saturday by viewModel.saturdayEnabled.observeAsState()
    val sunday by viewModel.sundayEnabled.observeAsState()
    val rotation by viewModel.rotationScheduleLive.observeAsState()
    Card(modifier, color) {
        // A null layout leaves the row without a value line.
        SettingRow(stringResource(R.string.timetable_layout), layout?.let { stringResource(it.titleRes) }, onLayout)
        // Weekends count as shown unless both days are explicitly false, so null values that are
        // not yet loaded also read as shown.
        SettingRow(stringResource(R.string.timetable_weekends),
            stringResource(if (saturday != false || sunday != false) R.string.timetable_weekends_shown else R.string.timetable_weekends_hidden), onView)
        // Any value other than LETTERED, null included, shows the numbered label.
        SettingRow(stringResource(R.string.timetable_rotation_labels),
            stringResource(if (rotation == AppPreferences.RotationSchedule.LETTERED) R.string.rotation_lettered else R.string.rotation_numbered), onStyle)
    }
}
