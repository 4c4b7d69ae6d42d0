package ui

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

/** Lets the activity draw behind transparent system bars; its views apply the insets. */
@Suppress("DEPRECATION")
fun configureWindow(activity: Activity) {
    WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    activity.window.navigationBarColor = Color.TRANSPARENT
}
