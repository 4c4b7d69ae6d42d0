package R8

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.fragment.app.Fragment
import com.google.android.material.elevation.SurfaceColors

/**
 * Base of the Compose preference pages shown by PreferenceActivity: the page colours (the
 * activity's surface colours, as the activity paints its root), the heights the page leaves free
 * above its content (status bar and the activity's toolbar) and the text styles of its rows.
 */
abstract class BaseFragment : Fragment() {

    @Composable
    fun backgroundColor(): Color = Color(SurfaceColors.SURFACE_0.getColor(LocalContext.current))

    @Composable
    fun scrolledBackgroundColor(): Color = Color(SurfaceColors.SURFACE_2.getColor(LocalContext.current))

    @Composable
    fun cardColor(): Color = Color(SurfaceColors.SURFACE_2.getColor(LocalContext.current))

    @Composable
    fun statusBarHeight(): Dp = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    @Composable
    fun toolbarHeight(): Dp {
        val attrs = LocalContext.current.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val px = attrs.getDimensionPixelSize(0, 0)
        attrs.recycle()
        return with(LocalDensity.current) { px.toDp() }
    }

    @Composable
    fun titleTextStyle(): TextStyle =
        TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp)

    @Composable
    fun summaryTextStyle(): TextStyle =
        TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)

    @Composable
    fun captionTextStyle(): TextStyle =
        TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)

    /** Explanation under a group of settings cards. */
    @Composable
    fun sectionFooter(modifier: Modifier, text: String) {
        Text(text = text, modifier = modifier.padding(start = 8.dp, top = 8.dp), style = captionTextStyle())
    }
}
