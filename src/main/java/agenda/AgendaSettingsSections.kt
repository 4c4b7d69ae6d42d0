/*
 * Compose sections of the agenda settings sheet, written as extensions of
 * SettingsBottomSheetFragment so they can reach its viewModel. Each section reads the current
 * FilterState through state() during composition and draws its rows with SectionTitle and
 * ChoiceRow. On a tap, it hands updateFilter a copy of that state with one field changed, so the
 * other options carry over. The new value reaches every section through filterStateLive, which
 * recomposes them with the new selection.
 */
package agenda

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.billing.AgendaSettingsState.Filter
import app.billing.AgendaSettingsState.FilterState
import app.billing.AgendaSettingsState.ViewMode
import theme.appFontFamily
import theme.textColor
import typography.bodyTextStyle
import zalbevik.android.gradehelper.R

/*
 * The sections of the agenda settings sheet (SettingsBottomSheetFragment.MainView): layout (list,
 * upcoming, board), what is shown (lessons, completed events), the date filter, and a reset to the
 * default options. Each choice is written to the sheet's shared AgendaSettingsState at once.
 */

@Composable
private fun SettingsBottomSheetFragment.state(): FilterState =
    viewModel.filterStateLive.observeAsState(FilterState()).value ?: FilterState()

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = textColor(),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = appFontFamily,
        modifier = Modifier.padding(bottom = 8.dp)
    )
}

/**
 * The whole row and the radio button or checkbox all run the same onClick. The checkbox drops the
 * value it is given, so the caller works out the new state from what it read.
 */
@Composable
private fun ChoiceRow(text: String, selected: Boolean, radio: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (radio) RadioButton(selected = selected, onClick = onClick)
        else Checkbox(checked = selected, onCheckedChange = { onClick() })
        Text(text = text, style = bodyTextStyle())
    }
}

@Composable
fun SettingsBottomSheetFragment.LayoutSection(modifier: Modifier = Modifier) {
    // If filterStateLive has no value yet, or holds null, the defaults of FilterState() are shown.
    val state = state()
    Column(modifier = modifier) {
        SectionTitle(stringResource(R.string.agenda_settings_layout))
        listOf(
            ViewMode.LIST to R.string.agenda_view_mode_list,
            ViewMode.UPCOMING to R.string.agenda_view_mode_upcoming,
            ViewMode.BOARD to R.string.agenda_view_mode_board,
        ).forEach { (mode, text) ->
            ChoiceRow(stringResource(text), state.viewMode == mode, radio = true) {
                viewModel.updateFilter(state.copy(viewMode = mode))
            }
        }
    }
}

@Composable
fun SettingsBottomSheetFragment.ViewSection(modifier: Modifier = Modifier) {
    val state = state()
    Column(modifier = modifier) {
        SectionTitle(stringResource(R.string.agenda_settings_view))
        ChoiceRow(stringResource(R.string.agenda_show_lessons), state.showLessons, radio = false) {
            // Flips the flag read at composition: showLessons true becomes false, and
            // lessonsByDateLive then yields an empty map.
            viewModel.updateFilter(state.copy(showLessons = !state.showLessons))
        }
        ChoiceRow(stringResource(R.string.agenda_hide_completed), state.hideCompleted, radio = false) {
            viewModel.updateFilter(state.copy(hideCompleted = !state.hideCompleted))
        }
    }
}

@Composable
fun SettingsBottomSheetFragment.FilterSection(modifier: Modifier = Modifier) {
    val state = state()
    Column(modifier = modifier) {
        SectionTitle(stringResource(R.string.agenda_filtering_title))
        // Rows follow the enum's order, seven of them from YESTERDAY to ALL; only the one equal to
        // state.filter is marked.
        Filter.entries.forEach { filter ->
            ChoiceRow(stringResource(filter.string), state.filter == filter, radio = true) {
                viewModel.updateFilter(state.copy(filter = filter))
            }
        }
    }
}

@Composable
fun SettingsBottomSheetFragment.ResetButton(modifier: Modifier = Modifier) {
    // A fresh FilterState resets all five options, including overdueExpanded, which no section
    // here shows: UPCOMING, ALL, lessons shown, completed kept.
    TextButton(modifier = modifier, onClick = { viewModel.updateFilter(FilterState()) }) {
        Text(text = stringResource(R.string.agenda_settings_reset), fontFamily = appFontFamily)
    }
}
