/*
 * Binds one date_range_item tree to its two TextViews. inflate builds the item under an optional
 * parent, and bind resolves both children through find, which fails fast with the missing id's
 * resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * A week of the setup wizard's summary list.
 */
public final class DateRangeItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSetupSchedulingWeekNumber;

  @NonNull
  public final TextView tvSetupSchedulingDateRange;

  /**
   * The constructor is private, so bind is its only caller, and bind passes only views that find
   * has already checked for null.
   */
  private DateRangeItemBinding(@NonNull LinearLayout rootView, TextView tvSetupSchedulingWeekNumber, TextView tvSetupSchedulingDateRange) {
    this.rootView = rootView;
    this.tvSetupSchedulingWeekNumber = tvSetupSchedulingWeekNumber;
    this.tvSetupSchedulingDateRange = tvSetupSchedulingDateRange;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateRangeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.date_range_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @NonNull
  public static DateRangeItemBinding bind(@NonNull View rootView) {
    // The week-number lookup runs first, so if both ids are absent the exception names
    // tv_setup_scheduling_week_number.
    TextView tvSetupSchedulingWeekNumber = find(rootView, R.id.tv_setup_scheduling_week_number);
    TextView tvSetupSchedulingDateRange = find(rootView, R.id.tv_setup_scheduling_date_range);
    // The root cast comes after both lookups, so a root that is not a LinearLayout and also lacks
    // children reports the missing id first.
    return new DateRangeItemBinding((LinearLayout) rootView, tvSetupSchedulingWeekNumber, tvSetupSchedulingDateRange);
  }
}
