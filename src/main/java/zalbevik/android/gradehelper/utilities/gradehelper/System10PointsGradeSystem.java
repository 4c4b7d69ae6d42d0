/*
 * A 0–10 scale, inclusive at both ends, with scale 10: grade 7.5 is 75 percent and 75 percent is
 * "7.5". Precision 100 with increment 1 lets isValidGrade accept up to two decimals, so "8.25"
 * passes but "8.255" does not. Five letters are also accepted through the maps, each tied to a
 * negative percentage string instead of a point in 0..100.
 */
package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import java.util.HashMap;

public class System10PointsGradeSystem extends GradeScale {
    private HashMap gradeToValue;
    private HashMap valueToGrade;

    static String getTitle(Context context) {
        // The format resource is filled with 0 and 10, the ends of the range.
        return String.format(context.getResources().getString(2132017496), 0, 10);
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
            // getPercentage returns these negative numbers for the letters, and getGrade turns
            // exactly these numbers back into letters. The 0..100 range check runs only after a
            // map miss, so it never rejects these numbers.
            this.gradeToValue.put("O", "-128");
            this.gradeToValue.put("D", "-127");
            this.gradeToValue.put("B", "-126");
            this.gradeToValue.put("S", "-125");
            this.gradeToValue.put("I", "-124");
        }
        return this.gradeToValue;
    }

    @Override
    protected HashMap getValueToGrade() {
        if (this.valueToGrade == null) {
            this.valueToGrade = new HashMap();
            this.valueToGrade.put("-128", "O");
            this.valueToGrade.put("-127", "D");
            this.valueToGrade.put("-126", "B");
            this.valueToGrade.put("-125", "S");
            this.valueToGrade.put("-124", "I");
        }
        return this.valueToGrade;
    }

    @Override
    protected float getScale() {
        // 10 is 100 / (max - min), which makes 10 points span the full 0..100.
        return 10.0f;
    }

    @Override
    protected float getPrecision() {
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
        return 10.0f;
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
