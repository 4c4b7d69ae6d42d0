package R8

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment

/**
 * The base of the settings pages (R8.*PreferenceFragment): the sizes of the bars the page scrolls
 * under, and the colours and text styles its section cards share.
 */
abstract class BaseFragment : Fragment() {

    @Composable
    fun statusBarHeight(): Dp = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    /** The height of the hosting activity's toolbar. */
    @Composable
    fun toolbarHeight(): Dp = 56.dp

    @Composable
    fun backgroundColor(): Color = MaterialTheme.colorScheme.surface

    /** The bar colour once the page has been scrolled. */
    @Composable
    fun scrolledBackgroundColor(): Color = MaterialTheme.colorScheme.surfaceColorAtElevation(3.dp)

    @Composable
    fun cardBackgroundColor(): Color = MaterialTheme.colorScheme.surfaceVariant

    @Composable
    fun titleTextStyle(): TextStyle = MaterialTheme.typography.bodyLarge

    @Composable
    fun subtitleTextStyle(): TextStyle =
        MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurfaceVariant)

    @Composable
    fun captionTextStyle(): TextStyle =
        MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant)

    @Composable
    fun sectionHeader(modifier: Modifier, text: String) {
        Text(
            text = text,
            modifier = modifier.padding(start = 16.dp, bottom = 8.dp),
            style = MaterialTheme.typography.titleSmall.copy(color = MaterialTheme.colorScheme.primary)
        )
    }

    @Composable
    fun sectionFooter(modifier: Modifier, text: String) {
        Text(
            text = text,
            modifier = modifier.padding(start = 16.dp, top = 8.dp),
            style = captionTextStyle()
        )
    }
}
