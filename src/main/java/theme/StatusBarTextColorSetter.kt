package theme

import android.app.Activity
import androidx.core.view.WindowCompat
import view.extensions.NightModeUtils

/**
 * Status bar icon colour for the theme (missing from the first commit; written from its caller,
 * TermSettingsActivity): dark icons on a light theme, light icons at night.
 */
object StatusBarTextColorSetter {
    fun apply(activity: Activity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = !NightModeUtils.isNightMode(activity)
    }
}
