/*
 * Holds a shared composable lambda that draws the filter-list icon inside an AnimatedVisibility
 * content scope.
 */
package agenda

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import zalbevik.android.gradehelper.R

internal object ComposableSingletons {
    /**
     * As a property of an object, this is one lambda instance reused by every caller rather than a
     * new one per use.
     */
    val `lambda-1`: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
        // The tint reads the theme's onSurface color during composition, so the icon follows the
        // current theme; the null description leaves it without an accessibility label.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_filter_list_24),
            contentDescription = null,
            modifier = Modifier.padding(24.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
        )
    }
}
