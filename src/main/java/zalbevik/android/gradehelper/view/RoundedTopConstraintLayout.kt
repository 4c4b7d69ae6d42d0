/*
 * A ConstraintLayout that clips itself to an outline with only the top corners rounded. The radius
 * is read from the RoundedTopConstraintLayout styleable at construction.
 */
package zalbevik.android.gradehelper.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import zalbevik.android.gradehelper.R

class RoundedTopConstraintLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private var cornerRadius = 0

    init {
        applyAttributes(attrs, 0, 0)
    }

    fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundedTopConstraintLayout,
                defStyleAttr,
                defStyleRes
            )
            val indexCount = a.indexCount
            for (i in 0 until indexCount) {
                when (val att = a.getIndex(i)) {
                    // The radius comes from the styleable's first attribute. If that attribute is
                    // absent, the radius stays 0 and no corner is rounded.
                    0 -> cornerRadius = a.getDimensionPixelOffset(att, cornerRadius)
                }
            }
            // The TypedArray is recycled only after every attribute has been read from it.
            a.recycle()
        }
        // Clipping to the outline also trims child views drawn near the rounded corners.
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // The outline is made taller than the view by one radius, so only the top corners
                // show as rounded. For example, with a radius of 16 and a 200x100 view, the
                // outline is 0,0,200,116, which puts the bottom curves below the visible area.
                outline?.setRoundRect(
                    0,
                    0,
                    view!!.width,
                    view.height + cornerRadius,
                    cornerRadius.toFloat()
                )
            }
        }
    }
}
