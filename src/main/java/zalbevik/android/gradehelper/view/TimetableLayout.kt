/*
 * Draws the grid itself on a Canvas and takes its own taps instead of holding child views. Its
 * height depends only on rowCount, so setTimetable requests a new layout, while the other setters
 * only redraw. blocks() computes every lesson rectangle from the current width and the days map;
 * onDraw and onTap both call it, so taps match what is drawn. A GestureDetector turns touches into
 * single taps for onTap.
 */
package zalbevik.android.gradehelper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.billing.LessonWithSpan
import app.livedata.ThemeUtils
import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Timetable
import java.time.LocalDate
import java.time.LocalTime

/**
 * The timetable grid of one page (written from its caller, the timetable page fragment): a column of hours or
 * periods on the left, then one column a day with its lessons as coloured blocks placed by LessonWithSpan
 * (row offset extraSpans, height spanDuration, side-by-side columns startSpan/lengthInSpans of numberOfSpans).
 * A row is 80dp: an hour, or a period. Tapping a lesson reports it; tapping an empty row reports that day and
 * row for a new lesson, when insertion is allowed. Days inside a holiday are shaded.
 */
class TimetableLayout(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * dp sizes are converted to pixels; at density 2 a row is 160px, the label column 96px and the
     * gap 4px.
     */
    private val density = resources.displayMetrics.density
    private val rowHeight = 80 * density
    private val labelWidth = 48 * density
    private val gap = 2 * density

    private var timetable: Timetable? = null
    private var days: Map<LocalDate, List<LessonWithSpan>> = emptyMap()
    private var holidays: List<Holiday> = emptyList()
    private var drawLocation = true
    private var allowInsert = true
    private var lessonClickListener: ((LessonWithOccurrenceIdAndDate) -> Unit)? = null
    private var parentShouldStopScrollingListener: ((Boolean) -> Unit)? = null
    private var addClickListener: ((LocalDate?, Long?, Long?, Int?, Int?) -> Unit)? = null

    private val linePaint = Paint().apply { strokeWidth = density }
    private val blockPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val holidayPaint = Paint()
    /**
     * Text sizes use scaledDensity, so they follow the user's font scale.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.scaledDensity }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11 * resources.displayMetrics.scaledDensity }
    private val nowPaint = Paint().apply { strokeWidth = 2 * density }

    /**
     * onDown returns true so the detector keeps receiving the gesture and can report the single
     * tap.
     */
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapUp(e: MotionEvent): Boolean = onTap(e.x, e.y)
    })

    private val periodMode get() = timetable?.timeFormat == Timetable.Granularity.PERIOD
    /**
     * Period mode always has at least one row, even when the period count is zero or missing; hour
     * mode has 24.
     */
    private val rowCount get() = if (periodMode) (timetable?.numberOfPeriods ?: 0).coerceAtLeast(1) else 24

    fun setTimetable(timetable: Timetable?) {
        this.timetable = timetable
        // Changing the timetable can change the row count and with it the measured height, so a
        // new layout is needed as well as a redraw.
        requestLayout()
        invalidate()
    }

    fun setDays(days: Map<LocalDate, List<LessonWithSpan>>, holidays: List<Holiday>) {
        // The map's key order sets the column order from left to right.
        this.days = days
        this.holidays = holidays
        invalidate()
    }

    fun setDrawLocation(show: Boolean) {
        drawLocation = show
        invalidate()
    }

    fun refresh() = invalidate()

    fun setAllowInsertOfLessons(allow: Boolean) {
        allowInsert = allow
    }

    fun setLessonClickListener(listener: (LessonWithOccurrenceIdAndDate) -> Unit) {
        lessonClickListener = listener
    }

    /** Kept for the parent scroll view; this grid takes no drag gestures of its own, so it never asks it to stop. */
    fun setParentShouldStopScrollingListener(listener: (Boolean) -> Unit) {
        parentShouldStopScrollingListener = listener
    }

    fun setAddClickListener(listener: (LocalDate?, Long?, Long?, Int?, Int?) -> Unit) {
        addClickListener = listener
    }

    /** The lessons in the order they are drawn, each with its block; used for taps too. */
    private fun blocks(): List<Pair<LessonWithSpan, RectF>> {
        val dates = days.keys.toList()
        if (dates.isEmpty()) return emptyList()
        // With width 1080, a 96px label column and 7 days, each column is (1080 - 96) / 7, about
        // 140.6px.
        val columnWidth = (width - labelWidth) / dates.size
        return dates.flatMapIndexed { column, date ->
            val left = labelWidth + column * columnWidth
            days[date].orEmpty().map { lesson ->
                val spans = lesson.numberOfSpans.coerceAtLeast(1)
                val spanWidth = columnWidth / spans
                val top = lesson.extraSpans * rowHeight
                val l = left + lesson.startSpan * spanWidth
                val r = l + lesson.lengthInSpans.coerceAtLeast(1) * spanWidth
                // With rowHeight 160, extraSpans 2 and spanDuration 1.5, the block runs from 320
                // to 560, then the gap is taken off each side.
                val bottom = top + lesson.spanDuration.coerceAtLeast(0.25f) * rowHeight
                lesson to RectF(l + gap, top + gap, r - gap, bottom - gap)
            }
        }
    }

    private fun onTap(x: Float, y: Float): Boolean {
        // lastOrNull picks the block drawn last, the one on top where blocks overlap.
        blocks().lastOrNull { it.second.contains(x, y) }?.let {
            lessonClickListener?.invoke(it.first.lessonWithOccurrenceIdAndDate)
            return true
        }
        val dates = days.keys.toList()
        // Taps on the label column, on an empty grid or with insertion turned off are not
        // consumed.
        if (!allowInsert || dates.isEmpty() || x < labelWidth) return false
        // For x = 400 with the sizes above, (400 - 96) / 140.6 is about 2.16, giving column 2;
        // coerceIn clamps taps past the last column.
        val date = dates[((x - labelWidth) / ((width - labelWidth) / dates.size)).toInt().coerceIn(0, dates.size - 1)]
        val row = (y / rowHeight).toInt().coerceIn(0, rowCount - 1)
        // Period mode passes the 1-based period as both start and end; hour mode passes minutes
        // from midnight, so row 9 gives 540 to 600.
        if (periodMode) addClickListener?.invoke(date, null, null, row + 1, row + 1)
        else addClickListener?.invoke(date, row * 60L, (row + 1) * 60L, null, null)
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event) || super.onTouchEvent(event)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width comes from the spec, but the height is always rowCount rows whatever the spec
        // says; 24 rows at 160px give 3840px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (rowCount * rowHeight).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // Colours are read from the theme on each draw, so a theme change shows on the next
        // redraw.
        val textColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorTextSecondary)
        linePaint.color = ThemeUtils.resolveThemeAttribute(context, R.attr.colorOutlineVariant)
        labelPaint.color = textColor
        // Holiday shading is the text colour at alpha 24 out of 255.
        holidayPaint.color = Color.argb(24, Color.red(textColor), Color.green(textColor), Color.blue(textColor))
        nowPaint.color = ThemeUtils.resolveThemeAttribute(context, R.attr.colorPrimary)

        for (row in 0 until rowCount) {
            val y = row * rowHeight
            canvas.drawLine(labelWidth, y, width.toFloat(), y, linePaint)
            // Row labels read 1, 2, … in period mode, or 00:00 to 23:00 in hour mode.
            val label = if (periodMode) "${row + 1}" else "%02d:00".format(row)
            canvas.drawText(label, 4 * density, y + labelPaint.textSize + 2 * density, labelPaint)
        }
        val dates = days.keys.toList()
        if (dates.isEmpty()) return
        val columnWidth = (width - labelWidth) / dates.size
        dates.forEachIndexed { column, date ->
            val left = labelWidth + column * columnWidth
            canvas.drawLine(left, 0f, left, height.toFloat(), linePaint)
            // A day counts as a holiday when it falls inside a holiday's range, with both the
            // start and end dates included.
            if (holidays.any { !date.isBefore(it.startDate) && !date.isAfter(it.endDate) })
                canvas.drawRect(left, 0f, left + columnWidth, height.toFloat(), holidayPaint)
            // The current-time line is drawn only in hour mode on today's column; at 14:30 it sits
            // 14.5 rows down.
            if (!periodMode && date == LocalDate.now()) {
                val now = LocalTime.now()
                val y = (now.hour + now.minute / 60f) * rowHeight
                canvas.drawLine(left, y, left + columnWidth, y, nowPaint)
            }
        }
        for ((lesson, rect) in blocks()) {
            val l = lesson.lessonWithOccurrenceIdAndDate.lesson
            // The block colour comes from the lesson, then from its subject, and falls back to
            // gray.
            blockPaint.color = l.color ?: l.subject?.color ?: Color.GRAY
            canvas.drawRoundRect(rect, 6 * density, 6 * density, blockPaint)
            // Light blocks (luminance above 0.5) get black text and the others white.
            textPaint.color = if (Color.luminance(blockPaint.color) > 0.5f) Color.BLACK else Color.WHITE
            // The first line is the lesson title or, failing that, the subject name; the room is
            // added only when locations are shown and it is not blank.
            val lines = listOfNotNull(l.title ?: l.subject?.name, l.room?.takeIf { drawLocation && it.isNotBlank() })
            canvas.save()
            // Clipping keeps long text inside its block; save and restore undo the clip before the
            // next block is drawn.
            canvas.clipRect(rect)
            lines.forEachIndexed { i, text ->
                canvas.drawText(text, rect.left + 4 * density, rect.top + (i + 1) * (textPaint.textSize + 2 * density), textPaint)
            }
            canvas.restore()
        }
    }
}
