package view.extensions

import android.view.View
import android.widget.TextView

/**
 * Written from its one caller (weekview.WeekFragment, the day names above the week): the text
 * fades out, changes, and fades back in.
 */
fun TextView.animateText(text: CharSequence, duration: Long = 150L) {
    animate().cancel()
    fadOutAnimation(duration, View.VISIBLE) {
        this.text = text
        fadeInAnimation(duration, null)
    }
}
