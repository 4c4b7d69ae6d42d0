/*
 * Tints the image view's drawable with one colour, held in a one-colour state list so every view
 * state gets it.
 */
package view.extensions

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.widget.ImageViewCompat

object ImageTint {
    @JvmStatic
    fun tint(view: ImageView, @ColorInt color: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }
}
