package view.extensions

import android.content.Context
import android.content.res.Configuration

/** Whether the context's configuration is in night (dark) mode. */
object NightModeUtils {
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

val Context.isNightMode: Boolean
    get() = NightModeUtils.isNightMode(this)
