package view.extensions

import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionUtil {
    /** Density-independent pixels to pixels, on the system's display density. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
