/*
 * Letter-grade scale from F to A+, where each letter stands for a fixed percentage and the numeric
 * range settings are unused. Because isTextOnly returns true, GradeScale accepts only grades found
 * in the maps and never computes a grade from min, max or scale. getGrade first snaps any
 * percentage to the nearest of twelve bounds so the lookup always hits, and incoming grades are
 * uppercased so lower-case letters also match.
 */
package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;

import java.util.HashMap;

public class AlphabeticalGradeSystem extends GradeScale {
    /**
     * Must hold the same numbers as the map values, in ascending order; getGrade looks up only
     * these numbers.
     */
    private static int[] percentageBounds = new int[]{0, 21, 28, 36, 43, 49, 57, 64, 70, 79, 85, 100};
    /**
     * Both maps are built on first use, and each is the exact reverse of the other.
     */
    private HashMap gradeToValue;
    private HashMap valueToGrade;

    static String getTitle(Context context) {
        return context.getResources().getString(2132017492);
    }

    static String getSubtitle(Context context) {
        return context.getResources().getString(2132017491);
    }

    @Override
    protected float getIncrement() {
        // This zero and the other zero numeric settings are never read, because GradeScale stops
        // at isTextOnly before it uses them.
        return 0.0f;
    }

    @Override
    protected HashMap getGradeToValue() {
        if (this.gradeToValue == null) {
            this.gradeToValue = new HashMap();
            this.gradeToValue.put("F", "0");
            this.gradeToValue.put("D", "21");
            this.gradeToValue.put("D+", "28");
            this.gradeToValue.put("C-", "36");
            this.gradeToValue.put("C", "43");
            this.gradeToValue.put("C+", "49");
            this.gradeToValue.put("B-", "57");
            this.gradeToValue.put("B", "64");
            this.gradeToValue.put("B+", "70");
            this.gradeToValue.put("A-", "79");
            this.gradeToValue.put("A", "85");
            this.gradeToValue.put("A+", "100");
        }
        return this.gradeToValue;
    }

    @Override
    protected HashMap getValueToGrade() {
        if (this.valueToGrade == null) {
            this.valueToGrade = new HashMap();
            this.valueToGrade.put("0", "F");
            this.valueToGrade.put("21", "D");
            this.valueToGrade.put("28", "D+");
            this.valueToGrade.put("36", "C-");
            this.valueToGrade.put("43", "C");
            this.valueToGrade.put("49", "C+");
            this.valueToGrade.put("57", "B-");
            this.valueToGrade.put("64", "B");
            this.valueToGrade.put("70", "B+");
            this.valueToGrade.put("79", "A-");
            this.valueToGrade.put("85", "A");
            this.valueToGrade.put("100", "A+");
        }
        return this.valueToGrade;
    }

    @Override
    protected float getScale() {
        return 0.0f;
    }

    @Override
    protected float getPrecision() {
        return 0.0f;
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
        return false;
    }

    @Override
    protected float getMax() {
        return 0.0f;
    }

    @Override
    protected boolean isMaxInclusive() {
        return false;
    }

    @Override
    protected boolean isIntegerScale() {
        return false;
    }

    @Override
    protected boolean isTextOnly() {
        return true;
    }

    @Override
    public GradeType getType() {
        return GradeType.TEXT_ALL_CAPS;
    }

    // Maps the percentage to the grade with the nearest bound
    @Override
    public String getGrade(float percentage) {
        // For example, 60 is 3 from 57 and 4 from 64, so it becomes 57, which is "B-". Because the
        // comparison is strict, a tie such as 53 (4 from both 49 and 57) keeps the lower bound and
        // gives "C+". Values above 100 give "A+" and negative values give "F".
        int index = 0;
        float minDiff = Float.MAX_VALUE;
        // The search stops early once a bound is within 0.01.
        for (int i = 0; i < percentageBounds.length && minDiff > 0.01f; i++) {
            float diff = Math.abs((float) percentageBounds[i] - percentage);
            if (diff < minDiff) {
                index = i;
                minDiff = diff;
            }
        }
        // The int bound is formatted as a whole number such as "57", which matches the stored map
        // values exactly.
        return super.getGrade((float) percentageBounds[index]);
    }

    @Override
    public float getPercentage(String grade) {
        // Uppercasing lets "b+" match "B+"; grade must not be null, or toUpperCase throws.
        return super.getPercentage(grade.toUpperCase());
    }

    @Override
    public boolean isValidGrade(String grade) {
        return super.isValidGrade(grade.toUpperCase());
    }
}
