package settings.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds one shared lambda, so callers get the same empty button content.
 */
object PremiumBannerSingletons {
  // Empty content of the premium banner's button
  val emptyButtonContent: @Composable RowScope.() -> Unit = {}
}
