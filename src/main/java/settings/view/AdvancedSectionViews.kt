/*
 * Renders the advanced settings section as an extension on GeneralPreferenceFragment: a section
 * header, then two cards separated by a small gap. The first card shows the current start screen,
 * taken from defaultNavigation, and calls showNavigationPicker when tapped. The second card shows
 * a grading system title and calls openGradingSystemChooser when tapped. The caller's modifier is
 * the base for the header and for both cards, and both cards share the same ripple and card
 * styling.
 */
package settings.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import R8.GeneralPreferenceFragment
import zalbevik.android.gradehelper.R
import theme.rippleColor
import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle

@Composable
fun GeneralPreferenceFragment.AdvancedSection(
    modifier: Modifier,
) {
    // Collected as Compose state, so a new value recomposes this section and the summary text
    // below shows the new titleRes.
    val defaultScreen by defaultNavigation.collectAsState()

    // Section header
    SectionHeader(modifier, title = stringResource(R.string.pref_category_advanced))

    // Content card (Start screen)
    val cardShape = CornerRadii.START_LARGE
    // Order matters here: clickable comes before padding, so the ripple and the tap area cover the
    // whole styled card, while the 16 dp horizontal padding only insets the content.
    val cardModifier = modifier
        .fillMaxWidth()
        .cardCustomMaterialStyle(cornerRadii = cardShape, color = cardColor())
        .clickable(
            indication = ripple(color = rippleColor()),
            interactionSource = remember { MutableInteractionSource() },
        ) { showNavigationPicker() }
        .padding(horizontal = 16.dp)

    Row(modifier = cardModifier) {
        // The column is centered vertically in the row and carries the vertical padding, so the
        // card is as tall as the two text lines plus the 4 dp gap plus 32 dp of padding.
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 16.dp)
        ) {
            Text(
                text = stringResource(R.string.start_screen),
                modifier = Modifier.align(Alignment.Start),
                style = titleTextStyle()
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(defaultScreen.titleRes),
                modifier = Modifier.align(Alignment.Start),
                style = summaryTextStyle()
            )
        }
    }
    // A 2 dp gap keeps the two cards visibly separate but still grouped.
    Spacer(Modifier.height(2.dp))

    // Second card — Grading system
    val cardShape2 = CornerRadii.END_LARGE
    // The 56 dp minimum height keeps the card and its tap area at least that tall, even when the
    // title needs less room.
    val cardModifier2 = modifier
        .defaultMinSize(minHeight = 56.dp)
        .cardCustomMaterialStyle(cornerRadii = cardShape2, color = cardColor())
        .clickable(
            indication = ripple(color = rippleColor()),
            interactionSource = remember { MutableInteractionSource() },
        ) { openGradingSystemChooser() }
        .padding(horizontal = 16.dp)

    Row(modifier = cardModifier2) {
        Text(
            text = stringResource(R.string.grading_system),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 16.dp),
            style = titleTextStyle()
        )
        // The weighted spacer takes up whatever width is left in the row after the title.
        Spacer(Modifier.weight(1f))
    }
}
