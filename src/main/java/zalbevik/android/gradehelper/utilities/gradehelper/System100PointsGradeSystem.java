/*
 * A plain 0–100 scale where a grade equals its percentage: scale 1, min 0, max 100, both bounds
 * inclusive, and no named grades. With precision 1 and increment 1, isValidGrade accepts only
 * whole numbers, so "57" is valid and "57.5" is not. getGrade(57.5f) still returns "57.5", because
 * it formats the value without validating it.
 */
package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import java.util.HashMap;

class System100PointsGradeSystem extends GradeScale {
    private HashMap gradeToValue;
    private HashMap valueToGrade;

    static String getTitle(Context context) {
        return context.getResources().getString(2132017489);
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
        // The maps stay empty, so every grade goes through GradeScale's numeric path.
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
        return 1.0f;
    }

    @Override
    protected float getPrecision() {
        return 1.0f;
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
        return 100.0f;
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
