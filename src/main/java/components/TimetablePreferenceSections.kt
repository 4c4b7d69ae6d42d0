package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.billing.TimetableSettingsViewModel
import preferences.AppPreferences
import settings.Card
import settings.SettingRow
import zalbevik.android.gradehelper.R

/*
 * The sections of the timetable preference page (written from their caller, R8.TimetablePreferenceFragment), in
 * the cards of the timetable settings sheet: each row shows the current value and runs its action when tapped.
 */

/** A new lesson's start time and duration, and how rotation days are labelled. */
@Composable
fun LessonDefaultsSection(
    modifier: Modifier,
    viewModel: TimetableSettingsViewModel,
    color: Color,
    onStartTime: () -> Unit,
    onDuration: () -> Unit,
    onRotationLabels: () -> Unit,
) {
    val start by viewModel.defaultStartTimeLive.observeAsState()
    val duration by viewModel.defaultDuration.observeAsState()
    val rotation by viewModel.rotationScheduleLive.observeAsState()
    Card(modifier, color) {
        SettingRow(stringResource(R.string.timetable_default_start), start?.toString(), onStartTime)
        SettingRow(stringResource(R.string.defaultSubjectDurationPreference_summary),
            duration?.let { stringResource(R.string.minutes_arg, it) }, onDuration)
        SettingRow(stringResource(R.string.timetablePreferenceSyncColors),
            stringResource((rotation ?: AppPreferences.RotationSchedule.default).nameRes), onRotationLabels)
    }
}

/** The first day of the week and the holidays. */
@Composable
fun CalendarSection(
    modifier: Modifier,
    viewModel: TimetableSettingsViewModel,
    color: Color,
    onWeekStart: () -> Unit,
    onHolidays: () -> Unit,
) {
    val startOfWeek by viewModel.startOfWeek.observeAsState()
    val days = androidx.compose.ui.platform.LocalContext.current.resources.getStringArray(R.array.days_of_week)
    Card(modifier, color) {
        SettingRow(stringResource(R.string.timetablePreferenceStart), days[(startOfWeek ?: 0).coerceIn(0, days.size - 1)], onWeekStart)
        SettingRow(stringResource(R.string.holidays), null, onHolidays)
    }
}
