package app.window

import android.content.Context
import android.graphics.Rect
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat

/**
 * A helper for WindowMetrics.
 */
internal object WindowMetricsHelper {

    /**
     * Returns the bounds of the current window metrics.
     */
    fun getWindowBounds(context: Context): Rect {
        // WindowManager.currentWindowMetrics exists only from API 30, so both methods need an SDK
        // check by the caller.
        val windowManager = context.getSystemService(WindowManager::class.java)
        val windowMetrics = windowManager.currentWindowMetrics
        // These bounds cover the whole window, including areas under system bars and cutouts.
        return windowMetrics.bounds
    }

    /**
     * Returns the insets of the current window metrics as [WindowInsetsCompat].
     */
    fun getWindowInsets(context: Context): WindowInsetsCompat {
        val windowManager = context.getSystemService(WindowManager::class.java)
        val windowMetrics = windowManager.currentWindowMetrics
        val windowInsets = windowMetrics.windowInsets
        // Wraps the platform insets so callers can use the compat type-based inset queries.
        return WindowInsetsCompat.toWindowInsetsCompat(windowInsets)
    }
}
