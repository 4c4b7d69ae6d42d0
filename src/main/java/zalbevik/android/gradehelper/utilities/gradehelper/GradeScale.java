/*
 * Base for the grade scales: converts between a grade string and a percentage from 0 to 100. The
 * conversion uses settings each subclass supplies (min, max, scale, inversion, increment,
 * precision) and two maps for named grades. forIdentifier and getAllBundles turn fixed identifier
 * strings into scale objects, and into Bundles holding the identifier, title and subtitle.
 * getGrade and getPercentage check the maps first and fall back to linear arithmetic unless the
 * scale is text-only; isValidGrade checks map membership, then range and step. Failures are plain
 * Exceptions rethrown unchecked through sneakyThrow, so no method declares them.
 */
package zalbevik.android.gradehelper.utilities.gradehelper;

import android.content.Context;
import android.os.Bundle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class GradeScale {

    public enum GradeType {
        NUMERIC,
        TEXT,
        TEXT_ALL_CAPS,
    }

    /**
     * Created on first use by formatValue and then reused for this instance.
     */
    private DecimalFormat decimalFormat;

    /**
     * Formats with at most two decimals and a '.' separator in any locale, dropping trailing
     * zeros: 57.0f becomes "57" and 7.456f becomes "7.46". Map values must be in this same form,
     * or getGrade cannot find them.
     */
    private String formatValue(float value) {
        if (decimalFormat == null) {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setDecimalSeparator('.');
            decimalFormat = new DecimalFormat("#.##", otherSymbols);
        }
        return decimalFormat.format(value);
    }

    /**
     * An unknown identifier returns null; a null identifier throws NullPointerException from the
     * string switch.
     */
    public static GradeScale forIdentifier(String identifier) {
        switch (identifier) {
            case "system_100points_asc":
                return new System100PointsGradeSystem();
            case "system_30points_asc":
                return new ThirtyPointScheme();
            case "system_20points_asc":
                return new TwentyPointScheme();
            case "system_15points_asc":
                return new FifteenPointScheme();
            case "system_12points_asc":
                return new System12PointsGradeSystem();
            case "system_10points_asc":
                return new System10PointsGradeSystem();
            case "system_7points_asc":
                return new SevenPointScheme();
            case "system_6points_asc":
                return new OneToSixScheme();
            case "system_6points_desc":
                return new SixToOneScheme();
            case "system_5points_asc":
                return new FivePointScheme();
            case "alphabetical_asc":
                return new AlphabeticalGradeSystem();
            default:
                return null;
        }
    }

    /**
     * An id not listed here gives an empty Bundle with no keys.
     */
    private static Bundle buildBundle(String id, Context context) {
        Bundle bundle = new Bundle();
        switch (id) {
            case "system_100points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", System100PointsGradeSystem.getTitle(context));
                bundle.putString("Subtitle", System100PointsGradeSystem.getSubtitle(context));
                break;
            case "system_30points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", ThirtyPointScheme.getTitle(context));
                bundle.putString("Subtitle", ThirtyPointScheme.getSubtitle(context));
                break;
            case "system_20points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", TwentyPointScheme.getTitle(context));
                bundle.putString("Subtitle", TwentyPointScheme.getSubtitle(context));
                break;
            case "system_15points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", FifteenPointScheme.getTitle(context));
                bundle.putString("Subtitle", FifteenPointScheme.getSubtitle(context));
                break;
            case "system_12points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", System12PointsGradeSystem.getTitle(context));
                bundle.putString("Subtitle", System12PointsGradeSystem.getSubtitle(context));
                break;
            case "system_10points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", System10PointsGradeSystem.getTitle(context));
                bundle.putString("Subtitle", System10PointsGradeSystem.getSubtitle(context));
                break;
            case "system_7points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", SevenPointScheme.getTitle(context));
                bundle.putString("Subtitle", SevenPointScheme.getSubtitle(context));
                break;
            case "system_6points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", OneToSixScheme.getTitle(context));
                bundle.putString("Subtitle", OneToSixScheme.getSubtitle(context));
                break;
            case "system_5points_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", FivePointScheme.getTitle(context));
                bundle.putString("Subtitle", FivePointScheme.getSubtitle(context));
                break;
            case "system_6points_desc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", SixToOneScheme.getTitle(context));
                bundle.putString("Subtitle", SixToOneScheme.getSubtitle(context));
                break;
            case "alphabetical_asc":
                bundle.putString("Identifier", id);
                bundle.putString("Title", zalbevik.android.gradehelper.utilities.gradehelper.AlphabeticalGradeSystem.getTitle(context));
                bundle.putString("Subtitle", AlphabeticalGradeSystem.getSubtitle(context));
                break;
        }
        return bundle;
    }

    /**
     * The list follows this call order, with one Bundle for each identifier that forIdentifier
     * accepts.
     */
    static ArrayList getAllBundles(Context context) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(buildBundle("system_10points_asc", context));
        arrayList.add(buildBundle("system_12points_asc", context));
        arrayList.add(buildBundle("system_15points_asc", context));
        arrayList.add(buildBundle("system_20points_asc", context));
        arrayList.add(buildBundle("system_30points_asc", context));
        arrayList.add(buildBundle("system_100points_asc", context));
        arrayList.add(buildBundle("system_6points_asc", context));
        arrayList.add(buildBundle("system_6points_desc", context));
        arrayList.add(buildBundle("system_5points_asc", context));
        arrayList.add(buildBundle("system_7points_asc", context));
        arrayList.add(buildBundle("alphabetical_asc", context));
        return arrayList;
    }

    /**
     * Checks the keys, that is the named grades, not the percentage values.
     */
    private boolean hasGrade(String grade) {
        return getGradeToValue().containsKey(grade);
    }

    /**
     * Bands: above 80; 70 to 80 inclusive, so exactly 80 is here; 60 up to but not including 70;
     * 40 up to but not including 60; above 0 and below 40. Exactly 0, negatives and NaN all fall
     * through to the last branch.
     */
    public int getColor2(Context context, float percentage) {
        int colorId;
        if (percentage > 80f) {
            colorId = 2131099886;
        } else if (percentage <= 80f && percentage >= 70f) {
            colorId = 2131099959;
        } else if (percentage < 70f && percentage >= 60f) {
            colorId = 2131100733;
        } else if (percentage < 60f && percentage >= 40f) {
            colorId = 2131099682;
        } else if (percentage < 40f && percentage > 0) {
            colorId = 2131100784;
        } else {
            colorId = 2131100624;
        }
        return context.getResources().getColor(colorId);
    }

    /**
     * The string is read as a percentage directly, not converted through the scale. Unparseable
     * input, including a letter grade or null, counts as 0 and gets the last color.
     */
    public int getColorForString(Context context, String grade) {
        float percentage;
        try {
            percentage = Float.parseFloat(grade);
        } catch (Exception e) {
            percentage = 0;
        }
        return getColor2(context, percentage);
    }

    /**
     * The step that the grade times getPrecision must be a multiple of in isValidGrade.
     */
    protected abstract float getIncrement();

    /**
     * Maps a named grade to its percentage string, which must be in formatValue's form.
     */
    protected abstract HashMap getGradeToValue();

    /**
     * The reverse of getGradeToValue, keyed by the percentage string; the two maps must agree.
     */
    protected abstract HashMap getValueToGrade();

    // percentage = (grade - min) * scale
    protected abstract float getScale();

    /**
     * The multiplier applied to a grade before the whole-number and increment checks in
     * isValidGrade.
     */
    protected abstract float getPrecision();

    /**
     * When true, getPercentage counts down from 100 and getGrade counts down from max.
     */
    protected abstract boolean isInverted();

    protected abstract float getMin();

    /**
     * When false, a grade equal to getMin is rejected.
     */
    protected abstract boolean isMinInclusive();

    protected abstract float getMax();

    /**
     * When false, a grade equal to getMax is rejected.
     */
    protected abstract boolean isMaxInclusive();

    /**
     * Turns on the precision and increment check in isValidGrade.
     */
    protected abstract boolean isIntegerScale();

    /**
     * When true, only map grades are accepted and no arithmetic is done.
     */
    protected abstract boolean isTextOnly();

    public abstract GradeType getType();

    /**
     * Map hits are returned before the range check, so map values may lie outside 0..100. Example
     * on a 0–10 scale with scale 10: 75 formats as "75", misses the map, passes the range check
     * and becomes 0 + 75 / 10 = "7.5".
     */
    public String getGrade(float percentage) {
        try {
            String possibleGrade = formatValue(percentage);

            // containsValue scans the grade-to-value map, while the grade itself comes from the
            // reverse map.
            if (getGradeToValue().containsValue(possibleGrade)) {
                return (String) getValueToGrade().get(possibleGrade);
            }

            if (isTextOnly()) {
                throw new Exception("Could not get grade from percentage '" + percentage + "'");
            }

            if (percentage < 0f || percentage > 100f) {
                throw new Exception("Input percentage '" + percentage + "' is not valid");
            }

            if (isInverted()) return formatValue(getMax() - (percentage / getScale()));

            return formatValue(getMin() + (percentage / getScale()));
        } catch (Throwable thrown) {
            // Any failure, including the Exceptions above, is rethrown unchanged and unchecked.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Example on a 0–10 scale with scale 10: "7.5" is valid, misses the map and gives (7.5 - 0) *
     * 10 = 75. An invalid grade throws instead of returning a value.
     */
    public float getPercentage(String grade) {
        try {
            if (!isValidGrade(grade))
                throw new Exception("Could not get percentage for grade '" + grade + "'");

            // Named grades return their stored percentage, parsed from the map string.
            if (hasGrade(grade)) return Float.parseFloat((String) getGradeToValue().get(grade));

            if (isTextOnly())
                throw new Exception("Could not get percentage for grade '" + grade + "'");

            // When inverted, the minimum grade maps to 100 and higher grades map to lower
            // percentages.
            if (isInverted())
                return 100 - ((Float.parseFloat(grade) - getMin()) * getScale());

            return (Float.parseFloat(grade) - getMin()) * getScale();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Grades outside the maps must be numbers within the bounds of the scale
    public boolean isValidGrade(String grade) {
        if (hasGrade(grade)) return true;
        if (isTextOnly()) return false;

        Float gradeFloat = null;

        try {
            // Rounding to three decimals makes float noise such as 6.9999995 compare as 7.
            gradeFloat = Math.round(Float.parseFloat(grade) * 1000f) / 1000f;
        } catch (Exception ignore) {

        }

        // Unparseable text fails here; parseFloat on null also throws and is caught, so null fails
        // too.
        if (gradeFloat == null) return false;

        if (isMaxInclusive()) {
            if (gradeFloat > getMax()) return false;
        } else {
            if (gradeFloat >= getMax()) return false;
        }

        if (isMinInclusive()) {
            if (gradeFloat < getMin()) return false;
        } else {
            if (gradeFloat <= getMin()) return false;
        }

        if (isIntegerScale()) {
            // With precision 100, "8.25" gives 825, a whole number, and is valid, while "8.255"
            // gives 825.5 and is rejected. With precision 1, "57.5" gives 57.5 and is rejected.
            float f = Math.round(gradeFloat * getPrecision() * 100f) / 100f;
            float i = (int) f;
            if (i != f || (i % getIncrement() != 0)) return false;
        }
        return true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the unchecked cast lets the original
        // throwable pass through as is. The return type is never produced; it only lets callers
        // write throw sneakyThrow(...) with nothing after it.
        throw (T) thrown;
    }
}
