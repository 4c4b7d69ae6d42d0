package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import zalbevik.android.gradehelper.R;

import java.util.HashMap;

/**
 * Numeric 0–30 scale. Every bound and flag is a constant, so the step and the range label below
 * must change together with getMin() and getMax().
 */
class ThirtyPointScheme extends GradeScale {
    @Override
    protected boolean isMinInclusive() {
        return true;
    }

    @Override
    protected boolean isMaxInclusive() {
        return true;
    }

    @Override
    protected float getMin() {
        return 0f;
    }

    @Override
    protected float getMax() {
        return 30f;
    }

    @Override
    protected float getPrecision() {
        return 100f;
    }

    //WARNING: Hardcoded value
    @Override
    protected float getScale() {
        // Equals getPrecision() / (getMax() - getMin()), which is 100 / 30 ≈ 3.3333333
        // as a float.
        return 3.3333333f;
    }

    @Override
    protected float getIncrement() {
        return 1f;
    }

    @Override
    public GradeType getType() {
        return GradeType.NUMERIC;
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
    protected boolean isInverted() {
        return false;
    }

    @Override
    protected HashMap getGradeToValue() {
        // Created on first call so callers never receive null. The same instance is returned each
        // time, so anything a caller puts in it persists.
        if (entries == null){
            entries = new HashMap();
        }
        return entries;
    }

    private HashMap entries;

    @Override
    protected HashMap getValueToGrade() {
        if (codes == null){
            codes = new HashMap();
        }
        return codes;
    }

    private HashMap codes;

    static String getSubtitle(Context context){
        return context.getResources().getString(R.string.grade_scale_default);
    }

    static String getTitle(Context context){
        // The literals 0 and 30 repeat getMin() and getMax() instead of reading them.
        return String.format(
                context.getResources().getString(R.string.grade_range),
                0,
                30
        );
    }
}
