package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import zalbevik.android.gradehelper.R;

import java.util.HashMap;

/**
 * Numeric 0–15 scale. Every bound and flag is a constant, so the step and the range label below
 * must change together with getMinValue() and getMaxValue().
 */
class FifteenPointScheme extends GradeScale {
    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected boolean isNumericOnly() {
        return true;
    }

    @Override
    protected float getMinValue() {
        return 0f;
    }

    @Override
    protected float getMaxValue() {
        return 15f;
    }

    @Override
    protected float getMaxPercent() {
        return 100f;
    }

    //WARNING: Hardcoded value
    @Override
    protected float getStep() {
        // Equals getMaxPercent() / (getMaxValue() - getMinValue()), which is 100 / 15 ≈ 6.6666665
        // as a float.
        return 6.6666665f;
    }

    @Override
    protected float getMultiplier() {
        return 1f;
    }

    @Override
    public GradeType getInputType() {
        return GradeType.NUMERIC;
    }

    @Override
    protected boolean isRounded() {
        return true;
    }

    @Override
    protected boolean isDecimal() {
        return false;
    }

    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected HashMap getEntries() {
        // Created on first call so callers never receive null. The same instance is returned each
        // time, so anything a caller puts in it persists.
        if (entries == null){
            entries = new HashMap();
        }
        return entries;
    }

    private HashMap entries;

    @Override
    protected HashMap getCodes() {
        if (codes == null){
            codes = new HashMap();
        }
        return codes;
    }

    private HashMap codes;

    static String getDefaultLabel(Context context){
        return context.getResources().getString(R.string.grade_scale_default);
    }

    static String getRangeLabel(Context context){
        // The literals 0 and 15 repeat getMinValue() and getMaxValue() instead of reading them.
        return String.format(
                context.getResources().getString(R.string.grade_range),
                0,
                15
        );
    }
}
