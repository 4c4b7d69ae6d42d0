/*
 * Turns a string into a Bitmap by drawing it with a TextPaint on a Canvas, so widgets can use any
 * typeface. render takes one of two paths. With a positive maxWidth, it first trims the text to
 * whole words with wrapTextToLines, then draws a StaticLayout capped at maxLines of height.
 * Otherwise it draws one unwrapped line, sized from measureText and textSize. refreshWidgets asks
 * every widget worker to refresh so new rendering settings appear.
 */
package app.widgets.glance

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.annotation.ColorInt
import zalbevik.android.gradehelper.widgets.agenda.AgendaWeekWorker
import zalbevik.android.gradehelper.widgets.agenda.AgendaWorker
import zalbevik.android.gradehelper.widgets.combo.TimetableComboWorker
import zalbevik.android.gradehelper.widgets.day.TimetableDayWorker
import zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingClassWorker

/**
 * Utility for rendering text into bitmaps that can be displayed in Glance widgets.
 */
object WidgetTextRenderer {

    /**
     * Renders text into a bitmap with the given typeface, size, and color.
     *
     * The bitmap width is measured using [TextPaint.measureText]. The height is derived from
     * [textSize].
     *
     * @param text The text to render
     * @param typeface The typeface to use
     * @param textSize The text size in pixels
     * @param color The text color
     * @param backgroundColor Optional background color (transparent if null)
     * @param textAlign The text alignment
     * @param maxWidth Maximum width in pixels for text wrapping. When set, text that exceeds
     *   this width wraps onto additional lines, and the bitmap is tall enough to fit all lines.
     * @param maxLines Maximum number of lines to render when [maxWidth] is set. Text is cut
     *   after the last whole word that fits in this many lines and the bitmap is sized
     *   accordingly. Defaults to [Int.MAX_VALUE] (no limit). Has no effect when [maxWidth]
     *   is not set.
     * @return A bitmap containing the rendered text
     */
    fun render(
        text: String,
        typeface: Typeface,
        textSize: Float,
        @ColorInt color: Int,
        @ColorInt backgroundColor: Int? = null,
        textAlign: Paint.Align = Paint.Align.LEFT,
        strikeThrough: Boolean = false,
        maxWidth: Int? = null,
        maxLines: Int = Int.MAX_VALUE
    ): Bitmap {
        // An ARGB_8888 bitmap is used so background and text keep their alpha and color depth.
        val bitmapConfig = Bitmap.Config.ARGB_8888

        // One paint serves measuring, wrapping and drawing, so the widths used to trim the text
        // match what is finally drawn, strike-through included.
        val paint = TextPaint().apply {
            this.typeface = typeface
            this.textSize = textSize
            isAntiAlias = true
            isSubpixelText = true
            this.color = color
            this.textAlign = textAlign
            isStrikeThruText = strikeThrough
        }

        // A null, zero or negative maxWidth takes the single-line path below, where maxLines is
        // ignored.
        if (maxWidth != null && maxWidth > 0) {
            val wrappedText = wrapTextToLines(text, paint, maxWidth, maxLines)
            val alignment = when (textAlign) {
                Paint.Align.LEFT -> Layout.Alignment.ALIGN_NORMAL
                Paint.Align.CENTER -> Layout.Alignment.ALIGN_CENTER
                Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_NORMAL
            }
            // Layout width is maxWidth, so staticLayout.width and the bitmap are always maxWidth
            // wide even for short text; alignment places lines within that width.
            val staticLayout = StaticLayout(
                /* source = */ wrappedText,
                /* paint = */ paint,
                /* width = */ maxWidth,
                /* align = */ alignment,
                /* spacingMult = */ 1f,
                /* spacingAdd = */ 0f,
                /* includePad = */ false
            )
            // ascent is negative, so descent - ascent is the full glyph height, e.g. ascent -37,
            // descent 10, leading 0 gives 47 px per line.
            val lineHeight = paint.fontMetrics.let { it.descent - it.ascent + it.leading }
            // The 1f and 0f mirror the layout's spacing arguments. With the default Int.MAX_VALUE
            // the float product is huge, and toInt clamps it to Int.MAX_VALUE, so the cap has no
            // effect.
            val maxHeight = (lineHeight * maxLines * 1f + (maxLines - 1) * 0f).toInt()
            // The wrapped text already fits in maxLines, so this usually keeps the layout's own
            // height; the cap only trims when line spacing exceeds the metric estimate.
            val bitmapHeight = minOf(staticLayout.height, maxHeight)

            val bitmap = Bitmap.createBitmap(staticLayout.width, bitmapHeight, bitmapConfig)
            val canvas = Canvas(bitmap)
            if (backgroundColor != null) {
                canvas.drawColor(backgroundColor)
            }
            // The layout draws from the bitmap's top-left; anything below bitmapHeight falls
            // outside the bitmap and is not shown.
            staticLayout.draw(canvas)
            return bitmap
        }

        // Bitmap.createBitmap rejects a zero width, so empty text still yields a 1 px wide bitmap.
        val textWidth = paint.measureText(text).toInt().coerceAtLeast(1)
        // Height is textSize / 0.8, e.g. 40 px text gives 50 px, leaving 10 px below the baseline
        // for descenders.
        val textHeight = (textSize / 0.8f).toInt().coerceAtLeast(1)

        val bitmap = Bitmap.createBitmap(textWidth, textHeight, bitmapConfig)
        val canvas = Canvas(bitmap)

        if (backgroundColor != null) {
            canvas.drawColor(backgroundColor)
        }

        // The baseline sits at y = textSize, so the glyphs' top depends on the font's ascent
        // fitting within textSize.
        val textX = when (textAlign) {
            Paint.Align.CENTER -> textWidth / 2f
            Paint.Align.RIGHT -> textWidth.toFloat()
            else -> 0f
        }
        canvas.drawText(text, textX, textSize, paint)

        return bitmap
    }

    /**
     * Pre-wraps [text] so that [paint] renders it in at most [maxLines] lines within [maxWidth]
     * pixels. Words are added greedily; when the next word would exceed the line limit the
     * result is truncated.
     */
    private fun wrapTextToLines(
        text: String,
        paint: TextPaint,
        maxWidth: Int,
        maxLines: Int
    ): String {
        // Splits on single spaces only, so a run of spaces yields empty words; joining with one
        // space restores them, keeping the original spacing.
        val words = text.split(" ")
        var current = ""
        for (word in words) {
            val candidate = if (current.isEmpty()) word else "$current $word"
            // The whole candidate is laid out again each time, so the count reflects real
            // breaking, including breaks inside a word too long for one line.
            val lineCount = StaticLayout(
                candidate, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
            ).lineCount
            // Stops at the first word that would overflow; shorter later words are not tried, so
            // the result is always a prefix of the words.
            if (lineCount > maxLines) break
            current = candidate
        }
        // If even the first word needs more than maxLines lines, nothing is accepted and an empty
        // string is returned.
        return current
    }

    /**
     * Refresh all widgets to apply typeface or other changes
     */
    fun refreshWidgets(context: Context) {
        // Trigger widget refresh for all widget types
        TimetableUpcomingClassWorker.enqueueOneTime(context)
        TimetableDayWorker.enqueueOneTime(context)
        TimetableComboWorker.enqueueOnce(context)
        // Only the two agenda workers get forceRefresh = true; the timetable workers are called
        // with the context alone.
        AgendaWorker.enqueueRefresh(context, forceRefresh = true)
        AgendaWeekWorker.enqueueOneTimeWork(context, forceRefresh = true)
    }
}
