package helpers

import android.app.Activity
import android.graphics.Color
import android.os.Build
import androidx.core.view.WindowCompat
import view.extensions.NightModeUtils

/**
 * Sets up an edge-to-edge activity's navigation bar once its content is set: see-through, with
 * dark buttons on a light theme and light ones at night (StatusBarColorizer does the status bar).
 */
object AppLiveDataSetup {
    fun setup(activity: Activity) {
        val window = activity.window
        @Suppress("DEPRECATION")
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) window.isNavigationBarContrastEnforced = false
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars =
            !NightModeUtils.isNightMode(activity)
    }
}
