package text

import android.content.Context

/** An event that can be told as a human readable text (for sharing). */
interface Describable {
    fun describe(context: Context): String
}
