/*
 * Sign-in and sign-out buttons for the account screen, drawn with Compose. RoundedIconButton lays
 * out a rounded, bordered, clickable box with an optional leading icon and centred text. The
 * Google and Apple buttons are AccountActivity extensions so they can call getSurface1Color().
 * They pass RoundedIconButton a themed text colour, that surface colour and their icon.
 * SignOutButton builds its own card-styled row instead.
 */
package settings.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.settings.AccountActivity
import ui.cardstyle.cardCustomMaterialStyle
import theme.rippleColor
import app.livedata.ThemeUtils as Tools
import ui.typography.buttonTextStyle

/**
 * Corners are 12dp on the border, the background and the clip. Transparent defaults mean no
 * visible border or fill unless a colour is passed.
 */
@Composable
fun RoundedIconButton(text: String,
                      onClick: () -> Unit,
                      modifier: Modifier = Modifier,
                      textColor: Color? = null,
                      backgroundColor: Color = Color.Transparent,
                      borderColor: Color = Color.Transparent,
                      iconRes: Int? = null,
                      iconTint: Color? = null) {
    // Because the clip comes before clickable, the ripple stays inside the rounded corners. The
    // box is at least 56dp tall and aligns content to the centre-start, so the icon sits at the
    // left edge.
    Box(
        modifier = modifier
            .heightIn(min = 56.dp)
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(12.dp)
            )
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(12.dp)
            )
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(color = rippleColor()),
                onClick = onClick
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // Icon
        if (iconRes != null) {
            // When iconTint is null no colour filter is applied, so the vector keeps its own
            // colours. The text's 40dp side padding equals this 16dp start inset plus the 24dp
            // icon size, so centred text never runs under the icon.
            Image(
                imageVector = ImageVector.vectorResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(24.dp),
                colorFilter = iconTint?.let { ColorFilter.tint(it) }
            )
        }

        // Text
        Text(
            text = text,
            color = textColor ?: Color.Unspecified,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * Text colour comes from the theme attribute colorTextPrimary, resolved through ThemeUtils against
 * the current context. No iconTint is passed, so the Google icon is drawn untinted.
 */
@Composable
fun AccountActivity.GoogleSignInButton(onClick: () -> Unit,
                                       modifier: Modifier) {
    // The label is passed positionally as the first parameter, text.
    RoundedIconButton(
        stringResource(R.string.continue_with_google),
        onClick = onClick,
        modifier = modifier,
        textColor = Color(Tools.resolveThemeAttribute(LocalContext.current, R.attr.colorTextPrimary)),
        backgroundColor = Color(getSurface1Color()),
        iconRes = R.drawable.ic_google
    )
}

/**
 * The icon tint follows the system dark setting from isSystemInDarkTheme(), not the app's theme
 * attribute.
 */
@Composable
fun AccountActivity.AppleSignInButton(onClick: () -> Unit,
                                      modifier: Modifier) {
    RoundedIconButton(
        stringResource(R.string.continue_with_apple),
        onClick = onClick,
        modifier = modifier,
        textColor = Color(Tools.resolveThemeAttribute(LocalContext.current, R.attr.colorTextPrimary)),
        backgroundColor = Color(getSurface1Color()),
        iconRes = R.drawable.ic_apple,
        iconTint = if (isSystemInDarkTheme()) Color.White else Color.Black
    )
}

/**
 * Unlike the sign-in buttons, modifier comes before onClick here.
 */
@Composable
fun AccountActivity.SignOutButton(modifier: Modifier,
                                  onClick: () -> Unit) {
    // The 24dp bottom padding is applied before the card style and click handler, so that gap sits
    // outside the card and is not clickable. The 16dp horizontal padding comes after clickable, so
    // it lies inside the tappable card.
    Row(
        modifier = modifier
            .padding(bottom = 24.dp)
            .defaultMinSize(minHeight = 56.dp)
            .cardCustomMaterialStyle(color = MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp)
    ) {
        // weight(1F) lets the text take all remaining width. The extra 16dp end padding makes the
        // right inset 32dp against 16dp on the left, so the centred label sits 8dp left of the
        // card's centre.
        Text(
            text = stringResource(R.string.sign_out),
            modifier = Modifier
                .weight(1F)
                .padding(vertical = 16.dp)
                .padding(end = 16.dp)
                .align(Alignment.CenterVertically),
            style = buttonTextStyle().copy(color = MaterialTheme.colorScheme.onSurfaceVariant),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

}
