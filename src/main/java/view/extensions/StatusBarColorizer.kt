package view.extensions

import android.app.Activity
import android.view.MenuItem
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import app.livedata.ThemeUtils

object StatusBarColorizer {
    /**
     * Paints the status bar. With [adaptIcons] its icons turn dark on a light colour; without it they stay light
     * (for coloured bars).
     */
    @JvmStatic
    fun colorize(activity: Activity, adaptIcons: Boolean, @ColorInt color: Int) {
        val window = activity.window
        @Suppress("DEPRECATION")
        window.statusBarColor = color
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
            adaptIcons && ColorUtils.calculateLuminance(color) > 0.5
    }

    /** Tints a menu item's icon with the colour of a theme attribute. */
    @JvmStatic
    fun apply(fragment: Fragment, item: MenuItem?, @AttrRes attr: Int) {
        val icon = item?.icon ?: return
        val tinted = DrawableCompat.wrap(icon).mutate()
        DrawableCompat.setTint(tinted, ThemeUtils.resolveThemeAttribute(fragment.requireContext(), attr))
        item.icon = tinted
    }
}
