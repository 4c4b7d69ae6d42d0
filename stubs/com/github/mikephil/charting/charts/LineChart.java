// Replacement for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart), which is not served here: a View
// that draws its data sets as lines (straight or horizontal Bezier), optionally filled below, with circles and
// values at the points, the axes' limit lines and the x axis's labels. It draws no legend, description, grid,
// axis lines or y-axis labels (the app turns those off) and handles no touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Extends View directly, whereas MPAndroidChart's LineChart derives from BarLineChartBase and
 * offers far more, such as animation, highlighting and viewport calls.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float extraBottomOffsetDp;

    // Current drawing area and ranges, set at the start of onDraw.
    private float left, top, right, bottom, minX, maxX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setExtraBottomOffset(float offsetDp) { extraBottomOffsetDp = offsetDp; }
    /** The chart handles no touch, so there is nothing to turn on or off. */
    public void setTouchEnabled(boolean enabled) { }
    /**
     * Ignored here; in MPAndroidChart it switches pinch zooming on or off.
     */
    public void setPinchZoom(boolean enabled) { }

    public void setData(LineData data) {
        this.data = data;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, while MPAndroidChart paints its no-data text
        // instead.
        if (data == null || data.getDataSets().isEmpty()) return;

        // Ranges: a fixed axis minimum/maximum wins, else the data's.
        float dataMinX = Float.MAX_VALUE, dataMaxX = -Float.MAX_VALUE;
        float[] dataMinY = {Float.MAX_VALUE, Float.MAX_VALUE}, dataMaxY = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet set : data.getDataSets()) {
            int side = set.getAxisDependency().ordinal();
            for (Entry e : set.getEntries()) {
                dataMinX = Math.min(dataMinX, e.getX());
                dataMaxX = Math.max(dataMaxX, e.getX());
                dataMinY[side] = Math.min(dataMinY[side], e.getY());
                dataMaxY[side] = Math.max(dataMaxY[side], e.getY());
            }
        }
        float[] xRange = range(xAxis, dataMinX, dataMaxX, 0f);
        minX = xRange[0];
        maxX = xRange[1];
        float[][] yRanges = {
                range(axisLeft, dataMinY[0], dataMaxY[0], 0.1f),
                range(axisRight, dataMinY[1], dataMaxY[1], 0.1f)};

        // Drawing area: room for the x labels and for the circles at the edges.
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        float labelHeight = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? paint.getFontSpacing() + dp(4) : 0f;
        float edge = dp(8);
        left = getPaddingLeft() + edge;
        right = getWidth() - getPaddingRight() - edge;
        top = getPaddingTop() + edge + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelHeight : 0f);
        bottom = getHeight() - getPaddingBottom() - dp(extraBottomOffsetDp) - edge
                - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelHeight : 0f);
        if (right <= left || bottom <= top) return;

        if (xAxis.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, xAxis, yRanges[0]);
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisLeft, yRanges[0]);
        if (axisRight.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisRight, yRanges[1]);
        drawZeroLine(canvas, axisLeft, yRanges[0]);
        drawZeroLine(canvas, axisRight, yRanges[1]);

        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, yRanges[set.getAxisDependency().ordinal()]);
        }

        if (!xAxis.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, xAxis, yRanges[0]);
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisLeft, yRanges[0]);
        if (!axisRight.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisRight, yRanges[1]);
        drawXLabels(canvas);
    }

    /** The axis's fixed bounds, else the data's widened by the given share; never an empty range. */
    private static float[] range(AxisBase axis, float dataMin, float dataMax, float space) {
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 1f;
        }
        float span = dataMax - dataMin;
        float min = axis.getAxisMinimumOrNull() != null ? axis.getAxisMinimumOrNull() : dataMin - span * space;
        float max = axis.getAxisMaximumOrNull() != null ? axis.getAxisMaximumOrNull() : dataMax + span * space;
        if (max <= min) {
            min -= 1f;
            max = min + 2f;
        }
        return new float[] {min, max};
    }

    private float px(float x) {
        return left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float py(float y, float[] yRange) {
        return bottom - (float) (((double) y - yRange[0]) / ((double) yRange[1] - yRange[0])) * (bottom - top);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float[] yRange) {
        if (set.getEntries().isEmpty()) return;
        Path line = new Path();
        Entry previous = null;
        for (Entry e : set.getEntries()) {
            float x = px(e.getX()), y = py(e.getY(), yRange);
            if (previous == null) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (px(previous.getX()) + x) / 2f;
                line.cubicTo(midX, py(previous.getY(), yRange), midX, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            previous = e;
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // The fill always runs down to the bottom of the drawing area; MPAndroidChart's
            // default fill formatter stops at zero when a set has values on both sides of it.
            fill.lineTo(px(previous.getX()), bottom);
            fill.lineTo(px(set.getEntries().get(0).getX()), bottom);
            fill.close();
            if (set.getFillDrawable() != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) left, (int) top, (int) right, (int) bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        float radius = dp(set.getCircleRadius());
        for (Entry e : set.getEntries()) {
            float x = px(e.getX()), y = py(e.getY(), yRange);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, radius / 2f, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                paint.setTextSize(dp(9));
                paint.setTextAlign(Paint.Align.CENTER);
                float value = e.getY();
                String text = value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
                canvas.drawText(text, x, y - radius - dp(3), paint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, AxisBase axis, float[] yRange) {
        if (!axis.isEnabled() && axis != xAxis) return;
        paint.setStyle(Paint.Style.STROKE);
        for (LimitLine limit : axis.getLimitLines()) {
            if (!limit.isEnabled()) continue;
            paint.setColor(limit.getLineColor());
            paint.setStrokeWidth(dp(limit.getLineWidth()));
            if (axis == xAxis) {
                float x = px(limit.getLimit());
                canvas.drawLine(x, top, x, bottom, paint);
            } else {
                float y = py(limit.getLimit(), yRange);
                canvas.drawLine(left, y, right, y, paint);
            }
        }
    }

    private void drawZeroLine(Canvas canvas, YAxis axis, float[] yRange) {
        // The zero line takes the axis line colour and a fixed 1 dp width here; MPAndroidChart's
        // YAxis has its own zero-line colour and width.
        if (!axis.isEnabled() || !axis.isDrawZeroLineEnabled() || yRange[0] > 0f || yRange[1] < 0f) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getAxisLineColor());
        paint.setStrokeWidth(dp(1));
        float y = py(0f, yRange);
        canvas.drawLine(left, y, right, y, paint);
    }

    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        // A label is drawn at every granularity step; MPAndroidChart instead aims for its label
        // count (six by default) and uses granularity only as the smallest step.
        float step = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        float baseline = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? bottom + dp(4) - paint.ascent()
                : top - dp(4) - paint.descent();
        for (float x = (float) Math.ceil(minX / step) * step; x <= maxX + step / 1000f; x += step) {
            canvas.drawText(xAxis.getFormattedLabel(x), px(x), baseline, paint);
        }
    }
}
