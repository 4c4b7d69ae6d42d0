/*
 * Holds direct references to the views of the timetable_setup_scheduling layout, so callers need
 * no lookups of their own. inflate builds the layout and hands its root to bind. bind looks up
 * each of the sixteen child views through find, which throws at the first id it cannot locate,
 * then passes them with the root to the private constructor. Every field is final and set once
 * there, so an instance either holds a full set of views or is never made.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Setup wizard, scheduling step (TimetableSetupSchedulingFragment).
 */
public final class TimetableSetupSchedulingBinding {
  /**
   * Root of the layout, kept private and reached only through getRoot, which returns it typed as a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView svSetupSchedulingContents;

  /**
   * Like every field below, this is found by its resource id anywhere under the root, not only
   * among the root's direct children.
   */
  @NonNull
  public final RadioGroup radioGroupOptions;

  /**
   * The btn fields are typed LinearLayout, not Button, so they take click listeners as plain views
   * and offer no Button API.
   */
  @NonNull
  public final LinearLayout btnNumberOfWeeks;

  @NonNull
  public final TextView tvSetupSchedulingNumberOfWeeksValue;

  @NonNull
  public final TextView tvSetupSchedulingIntervalValue;

  @NonNull
  public final LinearLayout btnStartWeek;

  @NonNull
  public final TextView tvSetupSchedulingStartWeekValue;

  @NonNull
  public final LinearLayout btnNumberOfDays;

  @NonNull
  public final TextView tvSetupSchedulingShiftDurationValue;

  @NonNull
  public final LinearLayout btnStartDay;

  @NonNull
  public final TextView tvSetupSchedulingStartDateValue;

  @NonNull
  public final LinearLayout btnDays;

  @NonNull
  public final TextView tvSetupSchedulingDaysValue;

  @NonNull
  public final TextView tvSetupSchedulingSummaryTitle;

  @NonNull
  public final RecyclerView rvSetupSchedulingSummary;

  @NonNull
  public final View viewSetupElevation;

  /**
   * Private, so an instance comes only from bind, directly or by way of inflate. The arguments
   * arrive in the same order in which bind finds them.
   */
  private TimetableSetupSchedulingBinding(@NonNull FrameLayout rootView, NestedScrollView svSetupSchedulingContents, RadioGroup radioGroupOptions, LinearLayout btnNumberOfWeeks, TextView tvSetupSchedulingNumberOfWeeksValue, TextView tvSetupSchedulingIntervalValue, LinearLayout btnStartWeek, TextView tvSetupSchedulingStartWeekValue, LinearLayout btnNumberOfDays, TextView tvSetupSchedulingShiftDurationValue, LinearLayout btnStartDay, TextView tvSetupSchedulingStartDateValue, LinearLayout btnDays, TextView tvSetupSchedulingDaysValue, TextView tvSetupSchedulingSummaryTitle, RecyclerView rvSetupSchedulingSummary, View viewSetupElevation) {
    this.rootView = rootView;
    this.svSetupSchedulingContents = svSetupSchedulingContents;
    this.radioGroupOptions = radioGroupOptions;
    this.btnNumberOfWeeks = btnNumberOfWeeks;
    this.tvSetupSchedulingNumberOfWeeksValue = tvSetupSchedulingNumberOfWeeksValue;
    this.tvSetupSchedulingIntervalValue = tvSetupSchedulingIntervalValue;
    this.btnStartWeek = btnStartWeek;
    this.tvSetupSchedulingStartWeekValue = tvSetupSchedulingStartWeekValue;
    this.btnNumberOfDays = btnNumberOfDays;
    this.tvSetupSchedulingShiftDurationValue = tvSetupSchedulingShiftDurationValue;
    this.btnStartDay = btnStartDay;
    this.tvSetupSchedulingStartDateValue = tvSetupSchedulingStartDateValue;
    this.btnDays = btnDays;
    this.tvSetupSchedulingDaysValue = tvSetupSchedulingDaysValue;
    this.tvSetupSchedulingSummaryTitle = tvSetupSchedulingSummaryTitle;
    this.rvSetupSchedulingSummary = rvSetupSchedulingSummary;
    this.viewSetupElevation = viewSetupElevation;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Always inflates with attachToRoot false and attaches afterwards by addView, and only when
   * attachToParent is true.
   */
  @NonNull
  public static TimetableSetupSchedulingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent even when not attaching lets the inflater build the root's LayoutParams for
    // that parent's type.
    View root = inflater.inflate(R.layout.timetable_setup_scheduling, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Shared lookup for bind. T is inferred from the variable the result is assigned to, so a view
   * of another class fails with ClassCastException at that assignment in bind, not here.
   * findChildViewById searches only below rootView and never matches rootView itself.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName gives the full name, in the form package:id/btn_days, so the message
      // points at the exact layout entry.
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  /**
   * Precondition: rootView must be a FrameLayout that contains every id below. The first missing
   * id throws a NullPointerException, and a root of another type throws ClassCastException at the
   * cast.
   */
  @NonNull
  public static TimetableSetupSchedulingBinding bind(@NonNull View rootView) {
    NestedScrollView svSetupSchedulingContents = find(rootView, R.id.sv_setup_scheduling_contents);
    RadioGroup radioGroupOptions = find(rootView, R.id.radio_group_options);
    LinearLayout btnNumberOfWeeks = find(rootView, R.id.btn_number_of_weeks);
    TextView tvSetupSchedulingNumberOfWeeksValue = find(rootView, R.id.tv_setup_scheduling_number_of_weeks_value);
    TextView tvSetupSchedulingIntervalValue = find(rootView, R.id.tv_setup_scheduling_interval_value);
    LinearLayout btnStartWeek = find(rootView, R.id.btn_start_week);
    TextView tvSetupSchedulingStartWeekValue = find(rootView, R.id.tv_setup_scheduling_start_week_value);
    LinearLayout btnNumberOfDays = find(rootView, R.id.btn_number_of_days);
    TextView tvSetupSchedulingShiftDurationValue = find(rootView, R.id.tv_setup_scheduling_shift_duration_value);
    LinearLayout btnStartDay = find(rootView, R.id.btn_start_day);
    TextView tvSetupSchedulingStartDateValue = find(rootView, R.id.tv_setup_scheduling_start_date_value);
    LinearLayout btnDays = find(rootView, R.id.btn_days);
    TextView tvSetupSchedulingDaysValue = find(rootView, R.id.tv_setup_scheduling_days_value);
    TextView tvSetupSchedulingSummaryTitle = find(rootView, R.id.tv_setup_scheduling_summary_title);
    RecyclerView rvSetupSchedulingSummary = find(rootView, R.id.rv_setup_scheduling_summary);
    View viewSetupElevation = find(rootView, R.id.view_setup_elevation);
    // Reached only when all sixteen lookups have succeeded. The root cast happens last, after
    // every child has been found.
    return new TimetableSetupSchedulingBinding((FrameLayout) rootView, svSetupSchedulingContents, radioGroupOptions, btnNumberOfWeeks, tvSetupSchedulingNumberOfWeeksValue, tvSetupSchedulingIntervalValue, btnStartWeek, tvSetupSchedulingStartWeekValue, btnNumberOfDays, tvSetupSchedulingShiftDurationValue, btnStartDay, tvSetupSchedulingStartDateValue, btnDays, tvSetupSchedulingDaysValue, tvSetupSchedulingSummaryTitle, rvSetupSchedulingSummary, viewSetupElevation);
  }
}
