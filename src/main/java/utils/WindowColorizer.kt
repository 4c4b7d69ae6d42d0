package utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import androidx.annotation.ColorInt

/** Paints an activity's window background and navigation bar with one colour. */
object WindowColorizer {
    fun colorize(activity: Activity, @ColorInt color: Int) {
        val window = activity.window
        window.setBackgroundDrawable(ColorDrawable(color))
        @Suppress("DEPRECATION")
        window.navigationBarColor = color
    }
}
