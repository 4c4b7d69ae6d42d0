/*
 * Provides the Compose pieces of a subject picker list: an add row, one card per subject and a
 * pill-shaped toggle. Each one is stateless: it draws from its parameters and the current
 * MaterialTheme, and reports taps only through the lambdas it is given, so the caller owns
 * selection and subject data. SubjectAddButton and SubjectItem share the card look through
 * cardCustomMaterialStyle with caller-supplied CornerRadii and a 56dp minimum height, so they line
 * up when stacked. Color and name changes crossfade instead of switching instantly.
 */
package app.timetable.views

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeSubject
import zalbevik.android.gradehelper.realm.Subject
import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle
import ui.colors.iconTintColor
import ui.typography.buttonTextStyle
import ui.typography.toggleLabelTextStyle

/**
 * Subject Picker Views
 * 
 * Reusable UI components for the subject picker
 */

@Composable
fun SubjectAddButton(
    modifier: Modifier = Modifier,
    cardRadii: CornerRadii,
    onClick: () -> Unit
) {
    // Colors are read from the theme at composition time, so the row follows scheme changes: the
    // card uses surface, and both the icon and the label use onSurfaceVariant.
    val colors = MaterialTheme.colorScheme
    // The card style is applied before clickable, so the ripple is drawn inside the styled card,
    // and a tap anywhere on the row triggers onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 56.dp)
            .cardCustomMaterialStyle(cardRadii, colors.surface)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // padding(start = 8) sits outside size(36) and padding(5) sits inside it, so the plus icon
        // is drawn at 36 - 2 * 5 = 26dp, 8dp in from the card edge. The label carries the meaning,
        // so the icon has no contentDescription.
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_add_black_24dp),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp)
                .size(36.dp)
                .padding(5.dp),
            colorFilter = ColorFilter.tint(colors.onSurfaceVariant)
        )
        // 16dp of vertical padding above and below the text keeps the row at or above the 56dp
        // minimum height.
        Text(
            text = stringResource(id = R.string.label_add_subject),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 16.dp),
            style = buttonTextStyle().copy(color = colors.onSurfaceVariant)
        )
    }
}

/**
 * Renders one subject as a tappable card. Tapping anywhere calls onSubjectSelectClick, while the
 * trailing menu icon has its own clickable that takes the tap, so only onSubjectOptionsClick fires
 * there.
 */
@Composable
fun SubjectItem(
    modifier: Modifier = Modifier,
    subject: Subject,
    color: Color,
    onSubjectSelectClick: () -> Unit,
    onSubjectOptionsClick: () -> Unit,
    cardRadii: CornerRadii = CornerRadii.LARGE
) {
    // The card background is the color parameter, not subject.color, which only feeds the 32x24dp
    // swatch. When subject.color or subject.name changes, the old value fades out and the new one
    // fades in over 300 ms at the same time.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 56.dp)
            .cardCustomMaterialStyle(cardRadii, color)
            .clickable { onSubjectSelectClick() }
    ) {
        // weight(1f) gives the name all leftover width, which pins the icons to the end. On the
        // options button, clip comes before clickable, so its ripple is a 36dp circle, while
        // padding(6) shrinks the icon to 24dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Subject color indicator
            AnimatedContent(
                targetState = Color(subject.color),
                transitionSpec = {
                    fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(300))
                },
                label = "subjectColor"
            ) { subjectColor ->
                Box(
                    modifier = Modifier
                        .size(width = 32.dp, height = 24.dp)
                        .background(subjectColor)
                )
            }

            // Subject name
            AnimatedContent(
                targetState = subject.name,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .weight(1f)
                    .padding(vertical = 16.dp),
                transitionSpec = {
                    fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(300))
                },
                label = "subjectName"
            ) { subjectName ->
                Text(text = subjectName)
            }

            // Collaborative subject indicator
            if (subject is CollaborativeSubject) {
                // Shown only when the subject's runtime type is CollaborativeSubject. Otherwise
                // the weighted name slot widens by the icon's 18dp plus 4dp.
                Image(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_share_black_24dp),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(18.dp),
                    colorFilter = ColorFilter.tint(iconTintColor())
                )
            }

            // Options button
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_more_vert_black_24dp),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(36.dp)
                    .clip(CircleShape)
                    .clickable { onSubjectOptionsClick() }
                    .padding(6.dp),
                colorFilter = ColorFilter.tint(iconTintColor())
            )
        }
    }
}

/**
 * Its only state is the selected flag passed in, and it never flips that flag itself, so the
 * caller must update selected from onClick.
 */
@Composable
fun ToggleButton(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
    onClick: () -> Unit = {},
    selected: Boolean = false
) {
    // A selected button shows the given color, while an unselected one shows the neutral surface
    // color.
    val backgroundColor = if (selected) color else MaterialTheme.colorScheme.surface

    // The content is keyed on the resolved color, so each change rebuilds the box with a crossfade
    // using the default transition. Background draws the rounded shape, and the later clip keeps
    // the ripple inside the same 12dp corners.
    AnimatedContent(
        targetState = backgroundColor,
        label = "toggleButtonColor"
    ) { animatedColor ->
        Box(
            modifier = modifier
                .defaultMinSize(minWidth = 96.dp, minHeight = 40.dp)
                .background(animatedColor, RoundedCornerShape(12.dp))
                .clip(RoundedCornerShape(12.dp))
                .clickable { onClick() }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The text is always onSurface whatever the selection, and the font size is fixed at
            // 15sp over the base style.
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = toggleLabelTextStyle().copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp
                )
            )
        }
    }
}
