package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import zalbevik.android.gradehelper.R;

import java.util.HashMap;

/**
 * Same bounds and step as the 1–6 scale. The only differences are isReversed() returning true and
 * the label order.
 */
class SixToOneScheme extends GradeScale {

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
        return 1f;
    }

    @Override
    protected float getMaxValue() {
        return 6f;
    }

    @Override
    protected float getMaxPercent() {
        return 100f;
    }

    //WARNING: Hardcoded value
    @Override
    protected float getStep() {
        // Equals getMaxPercent() / (getMaxValue() - getMinValue()), which is 100 / (6 - 1) = 20.
        return 20f;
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
        return true;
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
        // The label lists 6 before 1 to match isReversed(), while getMinValue() and getMaxValue()
        // stay 1 and 6.
        return String.format(
                context.getResources().getString(R.string.grade_range),
                6,
                1
        );
    }
}
