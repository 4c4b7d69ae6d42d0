package app.window

import android.app.Activity

/**
 * A helper wrapper for [Activity].
 */
internal object MultiWindowHelper {
    /**
     * Reads the framework flag directly; Activity.isInMultiWindowMode exists only from API 24, so
     * callers must be on that level or higher.
     */
    fun isInMultiWindowMode(activity: Activity) = activity.isInMultiWindowMode
}
