package zalbevik.android.gradehelper.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import app.livedata.ThemeUtils;

import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.utilities.FontUtils;

import java.time.LocalDate;

import java.util.List;

/**
 * View representing a single day on the calendar grid.
 * 
 * <p>Renders a circular background (filled for selected, tinted for highlighted)
 * centered above the day-of-month text and an optional row of up to 3 event dot indicators.
 * 
 */
class CalendarDayView extends View {

    private LocalDate date;
    private DayFormatter formatter;

    private RectF circleBounds;
    private Paint circlePaint;
    private TextPaint textPaint;

    private String dayText;
    private boolean selected;
    private boolean highlighted;

    private int[] dotColors;
    private int dotCount;

    private int circleSize;
    private int dotSize;
    private int borderWidth;
    private int dotSpacing;

    private int selectedColor;
    private int todayColor;
    private int defaultTextColor;
    private int selectedTextColor;

    /**
     * Constructs a new CalendarDayView.
     */
    public CalendarDayView(Context context) {
        super(context);
        initAttributes();
    }

    /**
     * Initializes all attributes by calling the appropriate initialization methods.
     */
    private void initAttributes() {
        selected = false;
        highlighted = false;

        // setDots() and onDraw() both cap at 3, so dotCount never exceeds this array's length. All
        // three limits must change together.
        dotCount = 0;
        dotColors = new int[3]; //Maximum of three color values

        // Sizes are dp rounded to whole pixels. At density 2.0 the circle is 60 px, dots 8 px,
        // border 2 px and spacing 4 px.
        float density = getDensity();
        circleSize = Math.round(30 * density);
        dotSize = Math.round(4 * density);
        borderWidth = Math.round(1 * density);
        dotSpacing = Math.round(2 * density);

        selectedColor = ThemeUtils.resolveThemeAttribute(getContext(), R.attr.colorPrimary);
        selectedTextColor = ThemeUtils.resolveThemeAttribute(getContext(), R.attr.colorOnPrimary);
        // Alpha is round(255 × 0.12) = round(30.6) = 31.
        todayColor = ColorUtils.setAlphaComponent(selectedColor, Math.round(255 * 0.12f));
        defaultTextColor = ThemeUtils.resolveThemeAttribute(getContext(), R.attr.colorOnBackground);

        initPaints();
    }

    /**
     * Initializes the paints with the appropriate settings.
     */
    private void initPaints() {
        circleBounds = new RectF();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 14 dp in pixels rather than sp, so it follows screen density only and
        // not the user's font scale.
        textPaint.setTextSize(14 * getDensity());
    }

    /**
     * Get density.
     *
     * @return float
     */
    private float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Get date.
     *
     * @return LocalDate
     */
    LocalDate getDate() {
        return date;
    }

    /**
     * Set a formatter.
     *
     * @param formatter Formatter
     */
    void setFormatter(DayFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Sets whether this day is highlighted.
     *
     * @param highlighted {@code true} to highlight, {@code false} otherwise.
     */
    public void setHighlighted(boolean highlighted) {
        // The early return skips a redundant invalidate() when the state is unchanged.
        if (this.highlighted == highlighted) return;

        this.highlighted = highlighted;

        //Redraw
        invalidate();
    }

    /**
     * Sets the event dot colors to display below the day number, or resets the colors if null.
     *
     * @param colors List of integer color values; clamped to 3 if it has more.
     *               Pass {@code null} to clear dots.
     */
    public void setDots(List colors) {
        // A null list only redraws if dots were showing. An empty list sets dotCount to 0 and
        // still redraws. Entries are unboxed with (int), so a non-Integer throws
        // ClassCastException, while null entries draw dark gray. Slots past dotCount keep stale
        // colors but are never drawn.
        if (colors == null && dotCount != 0) {
            //Reset dots
            dotCount = 0;

            //Redraw
            invalidate();
        } else if (colors != null) {
            //Get the number of colors
            dotCount = Math.min(colors.size(), 3);

            //Iterate over the colors
            for (int i = 0; i < dotCount; i++) {
                //Get the color value
                Object color = colors.get(i);

                //Set the color value
                dotColors[i] = (color != null) ? (int) color : Color.DKGRAY;
            }

            //Redraw
            invalidate();
        }
    }

    /**
     * Sets the date for this view and updates the displayed day-of-month text.
     *
     * @param date The {@link LocalDate} this view represents.
     */
    void setDate(LocalDate date) {
        // Text is only built if setFormatter() ran first. A formatter set later does not refresh
        // it, and a null date throws once a formatter is present. This method does not redraw by
        // itself.
        this.date = date;

        //Set the day text according to the formatter if available
        if (formatter != null) {
            //Update the day text
            this.dayText = String.format(formatter.getLocale(), "%d", date.getDayOfMonth());
        } else {
            //Clear the day text
            this.dayText = "";
        }
    }

    /**
     * Returns whether this day is currently selected.
     *
     * @return {@code true} if selected, {@code false} otherwise.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets whether this day is selected.
     *
     * @param selected {@code true} to select, {@code false} otherwise.
     */
    @Override
    public void setSelected(boolean selected) {
        if (this.selected == selected) return;

        this.selected = selected;

        //Redraw
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Obtain drawing frames
        float width = getWidth();

        // All four bounds are reassigned on every draw because the dot pass below overwrites
        // circleBounds. The circle is centered horizontally and pushed down by borderWidth +
        // dotSpacing.
        circleBounds.left = (width - circleSize) / 2f;
        circleBounds.top = borderWidth + dotSpacing;

        circleBounds.right = circleBounds.left + circleSize;
        circleBounds.bottom = circleBounds.top + circleSize;

        //Draw the circle
        if (selected) {
            //Draw filled circle
            circlePaint.setColor(selectedColor);

            //Draw text
            textPaint.setColor(selectedTextColor);
            // Selected takes precedence over highlighted.
            textPaint.setTypeface(FontUtils.INSTANCE.getEmphasisTypeface(getContext()));

            canvas.drawOval(circleBounds, circlePaint);
        } else if (highlighted) {
            //Draw tinted circle
            circlePaint.setColor(todayColor);

            //Draw text
            textPaint.setColor(selectedColor);
            textPaint.setTypeface(FontUtils.INSTANCE.getEmphasisTypeface(getContext()));

            canvas.drawOval(circleBounds, circlePaint);
        } else {
            //Draw text
            textPaint.setColor(defaultTextColor);
            // A plain day draws no circle, only text.
            textPaint.setTypeface(FontUtils.INSTANCE.getDefaultTypeface(getContext()));
        }

        //Draw day text vertically centered
        float textX = circleBounds.left + (circleBounds.right - circleBounds.left) / 2f;
        // Ascent is negative, so subtracting (descent + ascent) / 2 moves the baseline down to
        // center the glyphs. With ascent -26 and descent 7, the shift is +9.5 from the circle's
        // middle.
        float textY = circleBounds.top + (circleBounds.bottom - circleBounds.top) / 2f
                - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(
                dayText != null ? dayText : "",
                textX, textY,
                textPaint
        );

        //Draw dots
        if (dotCount > 0) {
            //Reset
            circleBounds.left = (width - (dotSize * dotCount + (dotCount - 1) * dotSpacing)) / 2f;
            // The row is centered on its total width: 3 dots at density 2.0 span 3×8 + 2×4 = 32
            // px. The dots sit dotSpacing below the circle's bottom.
            circleBounds.top = circleBounds.bottom + dotSpacing;

            circleBounds.bottom = circleBounds.top + dotSize;

            // left accumulates. Math.min(i, 1) keeps the first dot at the row start and shifts
            // each later dot by dotSpacing + dotSize. The i < 3 bound matches the length of
            // dotColors.
            for (int i = 0; i < dotCount && i < 3; i++) {
                //Evaluate bounds
                circleBounds.left += Math.min(i, 1) * (dotSpacing + dotSize);
                circleBounds.right = circleBounds.left + dotSize;

                //Set color
                circlePaint.setColor(dotColors[i]);

                //Draw
                canvas.drawOval(circleBounds, circlePaint);
            }
        }
    }
}
