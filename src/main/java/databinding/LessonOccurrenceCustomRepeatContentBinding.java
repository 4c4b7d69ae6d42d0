/*
 * Holds the custom repeat form's widgets, resolved below a LinearLayout root. There is no inflate
 * method, so the root comes from a caller, such as the page binding that finds it by id. bind
 * casts the root and the constructor looks up each widget with find in field order, throwing on
 * the first one absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * The custom repeat form inside LessonOccurrenceCustomRepeatBinding: interval and unit, weekdays, end.
 */
public final class LessonOccurrenceCustomRepeatContentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etRepeatsEvery;

  /**
   * Must be an AutoCompleteTextView or a subclass, or the constructor's assignment throws
   * ClassCastException.
   */
  @NonNull
  public final AutoCompleteTextView tvRepeatsEveryUnits;

  @NonNull
  public final View weeklyLayout;

  /**
   * Typed as LinearLayout, whereas weeklyLayout above is only a View, so only this one allows
   * LinearLayout calls without a cast.
   */
  @NonNull
  public final LinearLayout dailyButtonLayout;

  @NonNull
  public final RadioButton rbNoEnd;

  @NonNull
  public final RadioButton rbEndDate;

  @NonNull
  public final TextView tvEndDate;

  /**
   * If, for example, custom_repeat_rb_no_end is missing, the exception names it and the two fields
   * after it are never looked up.
   */
  private LessonOccurrenceCustomRepeatContentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.etRepeatsEvery = find(rootView, R.id.custom_repeat_et_repeats_every);
    this.tvRepeatsEveryUnits = find(rootView, R.id.custom_repeat_tv_repeats_every_units);
    this.weeklyLayout = find(rootView, R.id.custom_repeat_weekly_layout);
    this.dailyButtonLayout = find(rootView, R.id.custom_repeat_daily_button_layout);
    this.rbNoEnd = find(rootView, R.id.custom_repeat_rb_no_end);
    this.rbEndDate = find(rootView, R.id.custom_repeat_rb_end_date);
    this.tvEndDate = find(rootView, R.id.custom_repeat_tv_end_date);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Takes an already built root and inflates nothing; the lookups stay below this root, so ids
   * elsewhere on the page are not seen.
   */
  @NonNull
  public static LessonOccurrenceCustomRepeatContentBinding bind(@NonNull View rootView) {
    return new LessonOccurrenceCustomRepeatContentBinding((LinearLayout) rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
