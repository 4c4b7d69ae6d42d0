/*
 * Converts a CornerRadii into a rounded shape with four separate corners. It uses that one shape
 * both to clip the content and to paint its background, falling back to the theme's surface color
 * when no color is given.
 */
package ui.cardstyle

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * composed is needed because the fallback reads MaterialTheme, which only has a value inside
 * composition.
 */
fun Modifier.cardCustomMaterialStyle(cornerRadii: CornerRadii = CornerRadii.SMALL, color: Color? = null): Modifier = composed {
    val shape = RoundedCornerShape(
        topStart = cornerRadii.topStart.dp,
        topEnd = cornerRadii.topEnd.dp,
        bottomEnd = cornerRadii.bottomEnd.dp,
        bottomStart = cornerRadii.bottomStart.dp
    )
    return@composed clip(shape)
        .background(
            color = color ?: MaterialTheme.colorScheme.surface,
            shape = shape
        )
}
