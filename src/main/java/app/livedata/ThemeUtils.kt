/*
 * Resolves a theme attribute on the context's theme, following references to the final value, and
 * returns the resolved TypedValue's raw data.
 */
package app.livedata

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

object ThemeUtils {

    /**
     * Resolve the value of a theme attribute
     */
    @JvmStatic
    fun resolveThemeAttribute(context: Context, @AttrRes attrRes: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attrRes, value, true)
        return value.data
    }
}
