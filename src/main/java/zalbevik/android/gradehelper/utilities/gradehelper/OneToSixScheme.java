/*
 * Describes a numeric grade scale running from 1 to 6 in whole steps of 1, with both ends included
 * and no inversion, answering the base class through constant overrides, two lazily created empty
 * maps, and static helpers that build its subtitle and range label from string resources.
 */
package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import zalbevik.android.gradehelper.R;

import java.util.HashMap;

class OneToSixScheme extends GradeScale {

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
        // The lowest grade is 1, not 0, so the span used by getScale() is 6 - 1 = 5.
        return 1f;
    }

    @Override
    protected float getMax() {
        return 6f;
    }

    @Override
    protected float getPrecision() {
        return 100f;
    }

    //WARNING: Hardcoded value
    @Override
    protected float getScale() {
        // Equals getPrecision() / (getMax() - getMin()), which is 100 / (6 - 1) = 20.
        return 20f;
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
        // The map is created on the first request and the same instance is returned afterwards, so
        // anything a caller puts into it stays on this object.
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
        // The literals 1 and 6 repeat getMin() and getMax() instead of reading them.
        return String.format(
                context.getResources().getString(R.string.grade_range),
                1,
                6
                );
    }
}
