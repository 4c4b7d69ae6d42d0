package windowsize

import android.app.Activity

/** Material window size classes, ordered from small to large. */
enum class WindowSizeClass {
    COMPACT,
    MEDIUM,
    EXPANDED;

    companion object {
        /** The (width, height) size classes of the activity's window: width 600/840 dp, height 480/900 dp. */
        fun compute(activity: Activity): Pair<WindowSizeClass, WindowSizeClass> {
            val configuration = activity.resources.configuration
            val width = configuration.screenWidthDp
            val height = configuration.screenHeightDp
            return Pair(
                if (width < 600) COMPACT else if (width < 840) MEDIUM else EXPANDED,
                if (height < 480) COMPACT else if (height < 900) MEDIUM else EXPANDED,
            )
        }
    }
}
