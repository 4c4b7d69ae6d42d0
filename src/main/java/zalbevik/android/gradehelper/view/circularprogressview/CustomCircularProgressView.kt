package zalbevik.android.gradehelper.view.circularprogressview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * A progress ring (missing from the first commit; written from its callers, the subjects list and
 * the subject dashboard's AverageView): a track circle and, over it, an arc from the top, clockwise,
 * for progress out of maxProgress. thicknessRatio is the ring's width as a share of its radius.
 */
class CustomCircularProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    private var maxProgress = 100f

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    var thicknessRatio = 0.2f
        set(value) {
            field = value
            invalidate()
        }

    fun setMaxProgress(max: Float) {
        maxProgress = max
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setTrackColor(color: Int) {
        trackPaint.color = color
        invalidate()
    }

    /** Applies the values the bundle holds (PROGRESS, MAIN_COLOR, TRACK_COLOR, THICKNESS); others stay. */
    fun setProperties(bundle: Bundle) {
        if (bundle.containsKey(MAIN_COLOR)) progressPaint.color = bundle.getInt(MAIN_COLOR)
        if (bundle.containsKey(TRACK_COLOR)) trackPaint.color = bundle.getInt(TRACK_COLOR)
        if (bundle.containsKey(THICKNESS)) thicknessRatio = bundle.getFloat(THICKNESS)
        if (bundle.containsKey(PROGRESS)) progress = bundle.getFloat(PROGRESS)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        if (radius <= 0f) return
        val stroke = radius * thicknessRatio
        trackPaint.strokeWidth = stroke
        progressPaint.strokeWidth = stroke
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val r = radius - stroke / 2f
        oval.set(cx - r, cy - r, cx + r, cy + r)
        canvas.drawOval(oval, trackPaint)
        val sweep = 360f * (progress / maxProgress).coerceIn(0f, 1f)
        if (sweep > 0f) canvas.drawArc(oval, -90f, sweep, false, progressPaint)
    }

    companion object {
        const val PROGRESS = "progress"
        const val MAIN_COLOR = "main_color"
        const val TRACK_COLOR = "track_color"
        const val THICKNESS = "thickness"
    }
}
