package ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The colour of the press ripple on the settings cards: the theme's primary, faint. */
@Composable
fun rippleColor(): Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
