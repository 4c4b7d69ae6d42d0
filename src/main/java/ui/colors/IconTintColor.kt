package ui.colors

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The tint of small icons on cards (written from its callers, the subject picker's rows): onSurfaceVariant. */
@Composable
fun iconTintColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant
