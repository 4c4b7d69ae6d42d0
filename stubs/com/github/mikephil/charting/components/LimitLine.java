// Replacement for MPAndroidChart, which is not served here: a line across the chart at one value of an axis
// (vertical on the x axis, horizontal on a y axis). Width in dp.
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    private final float limit;
    private float lineWidthDp = 2f;
    private int lineColor = 0xFFED5B5B;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public void setLineWidth(float widthDp) {
        lineWidthDp = Math.max(0.2f, Math.min(12f, widthDp));
    }

    public float getLineWidth() {
        return lineWidthDp;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }
}
