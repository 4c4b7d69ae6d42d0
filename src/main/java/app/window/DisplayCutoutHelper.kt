/*
 * Forwards each of the four safe-inset reads of a DisplayCutout, values in pixels, through one
 * internal object.
 */
package app.window

import android.view.DisplayCutout

/**
 * A helper wrapper for [DisplayCutout].
 */
internal object DisplayCutoutHelper {
    fun getSafeInsetBottom(displayCutout: DisplayCutout) = displayCutout.safeInsetBottom

    fun getSafeInsetLeft(displayCutout: DisplayCutout) = displayCutout.safeInsetLeft

    fun getSafeInsetRight(displayCutout: DisplayCutout) = displayCutout.safeInsetRight

    fun getSafeInsetTop(displayCutout: DisplayCutout) = displayCutout.safeInsetTop
}
