/*
 * Draws a premium promotion banner: a rounded panel tinted from the theme, with white title and
 * message text, and a full-width button that passes taps to the caller's onClick. The button's
 * label is not a child composable. TryFreeButton measures the string itself and draws it with
 * BlendMode.Clear on an offscreen layer, so the letters are cut out of the white button fill and
 * the banner colour behind the button shows through them. Neither composable holds state of its
 * own beyond what the theme, the resources and the remembered text measurer provide.
 */
package settings.view

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.appFontFamily
import zalbevik.android.gradehelper.R

@Composable
fun PremiumBannerView(
    modifier: Modifier,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(24.dp)

    // Dark theme uses primaryContainer and light theme uses secondaryContainer; this colour fills
    // the banner and also becomes the visible colour of the cut-out button label.
    val accent = run {
        if (isSystemInDarkTheme()) MaterialTheme.colorScheme.primaryContainer
        else MaterialTheme.colorScheme.secondaryContainer
    }
    // The background comes before the padding, so the accent colour fills the 24 dp inset area as
    // well as the content.
    val bannerModifier = modifier
        .background(accent, shape)
        .padding(24.dp)

    Column(modifier = bannerModifier) {
        // The explicit fontSize, fontWeight and fontFamily take precedence over the matching
        // values in titleLarge.
        Text(
            text = stringResource(R.string.get_premium),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(Modifier.height(8.dp))
        // An alpha of 0.9 makes the message slightly dimmer than the title.
        Text(
            text = stringResource(R.string.get_premium_message),
            modifier = Modifier
                .fillMaxWidth()
                .alpha(0.9f),
            color = Color.White,
            fontSize = 16.sp,
            lineHeight = 21.sp,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(Modifier.height(20.dp))

        TryFreeButton(onClick = onClick)
    }
}

@Composable
private fun TryFreeButton(onClick: () -> Unit) {
    // The measurer is remembered, so it keeps its cache across recompositions.
    val textMeasurer = rememberTextMeasurer()
    val text = stringResource(R.string.try_for_free)
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = Color.White
    )

    val buttonModifier = Modifier
        .fillMaxWidth()
        .height(48.dp)
        // Offscreen compositing so the cleared text shows through the button
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        // Draw text centered in the button
        .drawWithCache {
            // The text is measured on every draw, and its size is used for centering: for a 320 by
            // 144 px button and a 100 by 40 px layout, topLeft is (110, 52).
            onDrawWithContent {
                val layout = textMeasurer.measure(
                    text,
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = appFontFamily
                    )
                )
                // The button content must be drawn first so the Clear pass has white pixels to
                // erase; if drawText ran first it would clear nothing, and the button would then
                // paint over that area.
                drawContent()
                // Clear makes the glyph pixels transparent; the Offscreen compositing strategy
                // above keeps that erasure inside this layer, so it does not also wipe what was
                // drawn beneath the button.
                drawText(
                    layout,
                    topLeft = Offset(
                        x = (size.width - layout.size.width) / 2f,
                        y = (size.height - layout.size.height) / 2f
                    ),
                    blendMode = BlendMode.Clear
                )
            }
        }

    // The content lambda is empty and the padding is zero because the label exists only as the
    // drawn cut-out, not as child content of the button.
    TextButton(
        onClick = onClick,
        modifier = buttonModifier,
        shape = RoundedCornerShape(12.dp),
        colors = buttonColors,
        contentPadding = PaddingValues(0.dp)
    ) {}
}
