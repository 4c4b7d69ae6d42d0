package ui.typography

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import theme.appFontFamily

/** Text style of button labels (written from its callers): the app font, medium weight. */
@Composable
fun buttonTextStyle(): TextStyle =
    MaterialTheme.typography.labelLarge.copy(fontFamily = appFontFamily, fontWeight = FontWeight.Medium)
