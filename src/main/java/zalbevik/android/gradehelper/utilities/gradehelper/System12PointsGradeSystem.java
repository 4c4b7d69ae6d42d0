/*
 * A 0–12 scale, inclusive at both ends, with no named grades. The scale 8.333333 is 100 / 12
 * rounded, so grade 6 gives 49.999998 percent rather than exactly 50, and 50 percent gives just
 * above 6, which formatValue prints as "6".
 */
package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import java.util.HashMap;

class System12PointsGradeSystem extends GradeScale {
    private HashMap gradeToValue;
    private HashMap valueToGrade;

    static String getTitle(Context context) {
        // The format resource is filled with 0 and 12, the ends of the range.
        return String.format(context.getResources().getString(2132017496), 0, 12);
    }

    static String getSubtitle(Context context) {
        return context.getResources().getString(2132017493);
    }

    @Override
    protected float getIncrement() {
        return 1.0f;
    }

    @Override
    protected HashMap getGradeToValue() {
        if (this.gradeToValue == null) {
            this.gradeToValue = new HashMap();
        }
        return this.gradeToValue;
    }

    @Override
    protected HashMap getValueToGrade() {
        if (this.valueToGrade == null) {
            this.valueToGrade = new HashMap();
        }
        return this.valueToGrade;
    }

    @Override
    protected float getScale() {
        return 8.333333f;
    }

    @Override
    protected float getPrecision() {
        // Precision 100 with increment 1 lets grades have up to two decimals, such as "7.25".
        return 100.0f;
    }

    @Override
    protected boolean isInverted() {
        return false;
    }

    @Override
    protected float getMin() {
        return 0.0f;
    }

    @Override
    protected boolean isMinInclusive() {
        return true;
    }

    @Override
    protected float getMax() {
        return 12.0f;
    }

    @Override
    protected boolean isMaxInclusive() {
        return true;
    }

    @Override
    protected boolean isIntegerScale() {
        return true;
    }

    @Override
    protected boolean isTextOnly() {
        return false;
    }

    @Override
    public GradeType getType() {
        return GradeType.NUMERIC;
    }
}
