/*
 * Loads the app's bundled fonts from resources and gives the text typeface, with the system
 * default as a fallback and a bold variant. A span class applies a given Typeface to text and
 * fakes bold or italic when the paint's current style asks for it but the new typeface lacks it.
 */
package zalbevik.android.gradehelper.utilities

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import androidx.core.content.res.ResourcesCompat
import zalbevik.android.gradehelper.R

object FontUtils {
    private var cachedTypefaceOne: Typeface? = null
    private var cachedTypefaceTwo: Typeface? = null
    private var cachedTypefaceThree: Typeface? = null

    /**
     * A loaded font is stored and reused. A null result is stored too, so the next call tries to
     * load it again.
     */
    fun loadTypefaceOne(context: Context): Typeface? {
        cachedTypefaceOne = cachedTypefaceOne
                ?: ResourcesCompat.getFont(context, R.font.rubik)
        return cachedTypefaceOne
    }

    fun loadTypefaceTwo(context: Context): Typeface? {
        return cachedTypefaceTwo
                ?: ResourcesCompat.getFont(context, R.font.merriweather_serif)
    }

    fun loadTypefaceThree(context: Context): Typeface? {
        return cachedTypefaceThree
                ?: ResourcesCompat.getFont(context, R.font.courgette)
    }

    /** The app's text font (the first one), or the system font when it cannot be loaded. */
    fun getDefaultTypeface(context: Context): Typeface = loadTypefaceOne(context) ?: Typeface.DEFAULT

    /** The text font in bold, for selected and highlighted labels. */
    fun getEmphasisTypeface(context: Context): Typeface = Typeface.create(getDefaultTypeface(context), Typeface.BOLD)

    /**
     * Applies the same typeface for drawing and for measuring, so measured widths match the drawn
     * text.
     */
    class CustomTypefaceSpan(family: String?, newType: Typeface) : TypefaceSpan(family) {
        private val typeface: Typeface = newType

        override fun updateDrawState(ds: TextPaint) {
            applyStyle(ds, typeface)
        }

        override fun updateMeasureState(paint: TextPaint) {
            applyStyle(paint, typeface)
        }

        companion object {
            private fun applyStyle(paint: Paint, typeface: Typeface) {
                val oldStyle: Int
                val old = paint.typeface
                oldStyle = old?.style ?: 0
                // These are the style bits the old paint had that the new typeface lacks. For
                // example, an old BOLD_ITALIC (3) with a new ITALIC (2) gives 3 and not 2 = 1
                // (BOLD), so only fake bold is turned on. A -0.25 skew imitates italic.
                val fake = oldStyle and typeface.style.inv()
                if (fake and Typeface.BOLD != 0) {
                    paint.isFakeBoldText = true
                }
                if (fake and Typeface.ITALIC != 0) {
                    paint.textSkewX = -0.25f
                }
                paint.typeface = typeface
            }
        }
    }
}
