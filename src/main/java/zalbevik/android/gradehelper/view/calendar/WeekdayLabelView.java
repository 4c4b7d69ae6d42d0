package zalbevik.android.gradehelper.view.calendar;

import app.livedata.WeekStart;
import app.livedata.ThemeUtils;
import app.livedata.WeekdayText;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.utilities.FontUtils;

/**
 * A TextView subclass to represent and format a weekday label
 * 
 * 
 */
class WeekdayLabelView extends AppCompatTextView {

    public WeekdayLabelView(Context context) {
        super(context);
        initStyle();
    }

    /**
     * Initializes the style of the label (font, size, etc.).
     */
    private void initStyle(){
        setTypeface(FontUtils.INSTANCE.getEmphasisTypeface(getContext()));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
    }

    /**
     * Set the weekday label dependent on the weekday start.
     *
     * @param day Day index
     * @param weekdayStart WeekStart
     */
    public void setDayLabel(int day, WeekStart weekdayStart){
        int index = day;
        int week;

        //Evaluate index dependent on week start
        if (weekdayStart == WeekStart.SUNDAY){
            // With a Sunday start, day 1 maps to 7 and every other day shifts down by one: 2→1,
            // 7→6.
            index = index == 1 ? 7 : index - 1;
        }

        String text;
        try{
            //Resolve the short weekday name
            week = index;
            WeekdayText.WeekdayFormatter formatter = new WeekdayText.WeekdayFormatter(week);
            text = formatter.format(getContext(), WeekdayText.WeekdayFormatter.Style.SHORT);
        } catch (Exception e){
            text = null;
        }

        //Set text
        setText(text != null ? text : "");
    }

    /**
     * Set if the displayed text is centered or not.
     *
     * @param centered If the text should be centered or not
     */
    public void setCentered(boolean centered) {
        // The color is applied on every call regardless of the argument. Without CENTER only
        // horizontal gravity is set, so the text sits at the top.
        int resolvedColor = ThemeUtils.resolveThemeAttribute(getContext(), R.attr.colorOnBackgroundSecondary);

        //Set gravity
        setGravity(centered ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL);

        //Set color
        setTextColor(resolvedColor);
    }
}
