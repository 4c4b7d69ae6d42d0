package app.graphics

import android.graphics.drawable.GradientDrawable

/**
 * Missing from the first commit; written from its caller (GradeDetailFragment, the grade's value chip):
 * a rounded chip filled with the given colour.
 */
class ColorChipDrawable(color: Int) : GradientDrawable() {
    init {
        setColor(color)
        cornerRadius = 48f
    }
}
