/*
 * Holds one log tag, built with WorkManager's Logger prefix helper.
 */
package app.storage

import androidx.work.Logger

object StorageNotLowTags {
    val TAG = Logger.tagWithPrefix("StorageNotLowTracker")
}
