/*
 * Draws one line of text in the theme's primary colour, at 14sp medium weight.
 */
package settings.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Title above a group of settings cards. */
@Composable
fun SectionHeader(modifier: Modifier, title: String) {
    // The 8dp start inset lines the title up inside the card edge, and the 8dp bottom padding
    // separates it from the cards below.
    Text(
        text = title,
        modifier = modifier.padding(start = 8.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}
