/*
 * Binds the timetable_commit form: a FrameLayout root with a scroll view of setting rows, grouped
 * containers and two ComposeViews. Unlike the other bindings here, bind only casts the root, and
 * the constructor does every lookup itself through the generic find helper. The constructor
 * assigns each field in declaration order. The first id that find cannot locate throws
 * NullPointerException naming it, so the constructor never completes with a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Timetable properties (TimetableCommitFragment, layout timetable_commit): name, colour, dates, the weekly or
 * shift rows, the period count, the shared-timetable members and the delete/leave action.
 */
public final class TimetableCommitBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout btnName;

  @NonNull
  public final EditText etName;

  @NonNull
  public final ImageView btnClearName;

  @NonNull
  public final LinearLayout btnColor;

  @NonNull
  public final View viewColor;

  @NonNull
  public final LinearLayout btnStartDate;

  @NonNull
  public final TextView tvStartDate;

  @NonNull
  public final LinearLayout btnEndDate;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final View dividerType;

  /**
   * groupNonShift and groupShift are separate containers of rows. The binding exposes both; which
   * one is visible is up to the caller.
   */
  @NonNull
  public final LinearLayout groupNonShift;

  @NonNull
  public final LinearLayout btnNumberOfPeriods;

  @NonNull
  public final TextView tvNumberOfPeriods;

  @NonNull
  public final LinearLayout btnStartWeek;

  @NonNull
  public final TextView tvStartWeek;

  @NonNull
  public final LinearLayout btnWeekNames;

  @NonNull
  public final LinearLayout groupShift;

  @NonNull
  public final LinearLayout btnNumberOfWeeks;

  @NonNull
  public final TextView tvNumberOfWeeks;

  @NonNull
  public final LinearLayout btnStartDay;

  @NonNull
  public final TextView tvStartDay;

  @NonNull
  public final LinearLayout btnDays;

  @NonNull
  public final TextView tvDays;

  @NonNull
  public final View dividerPeriods;

  @NonNull
  public final LinearLayout groupPeriods;

  @NonNull
  public final LinearLayout btnNumberOfDays;

  @NonNull
  public final TextView tvNumberOfDays;

  @NonNull
  public final View dividerCollaborative;

  /**
   * Both ComposeViews are only exposed here; setting their content is left to the caller.
   */
  @NonNull
  public final ComposeView composeCollaborative;

  @NonNull
  public final ComposeView composeActions;

  /**
   * Fields are final, so each must be assigned exactly once here. The order of the find calls sets
   * which missing id is reported first: if both btn_name and btn_days were absent, only btn_name
   * would be named.
   */
  private TimetableCommitBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // Each find call's type is inferred from the field it is assigned to. The unchecked cast
    // inside find is therefore only checked at this assignment.
    scrollView = find(rootView, R.id.scroll_view);
    btnName = find(rootView, R.id.btn_name);
    etName = find(rootView, R.id.et_name);
    btnClearName = find(rootView, R.id.btn_clear_name);
    btnColor = find(rootView, R.id.btn_color);
    viewColor = find(rootView, R.id.view_color);
    btnStartDate = find(rootView, R.id.btn_start_date);
    tvStartDate = find(rootView, R.id.tv_start_date);
    btnEndDate = find(rootView, R.id.btn_end_date);
    tvEndDate = find(rootView, R.id.tv_end_date);
    dividerType = find(rootView, R.id.divider_type);
    groupNonShift = find(rootView, R.id.group_non_shift);
    btnNumberOfPeriods = find(rootView, R.id.btn_number_of_periods);
    tvNumberOfPeriods = find(rootView, R.id.tv_number_of_periods);
    btnStartWeek = find(rootView, R.id.btn_start_week);
    tvStartWeek = find(rootView, R.id.tv_start_week);
    btnWeekNames = find(rootView, R.id.btn_week_names);
    groupShift = find(rootView, R.id.group_shift);
    btnNumberOfWeeks = find(rootView, R.id.btn_number_of_weeks);
    tvNumberOfWeeks = find(rootView, R.id.tv_number_of_weeks);
    btnStartDay = find(rootView, R.id.btn_start_day);
    tvStartDay = find(rootView, R.id.tv_start_day);
    btnDays = find(rootView, R.id.btn_days);
    tvDays = find(rootView, R.id.tv_days);
    dividerPeriods = find(rootView, R.id.divider_periods);
    groupPeriods = find(rootView, R.id.group_periods);
    btnNumberOfDays = find(rootView, R.id.btn_number_of_days);
    tvNumberOfDays = find(rootView, R.id.tv_number_of_days);
    dividerCollaborative = find(rootView, R.id.divider_collaborative);
    composeCollaborative = find(rootView, R.id.compose_collaborative);
    composeActions = find(rootView, R.id.compose_actions);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimetableCommitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.timetable_commit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast requires a FrameLayout root; all lookups then happen in the constructor.
   */
  @NonNull
  public static TimetableCommitBinding bind(@NonNull View rootView) {
    return new TimetableCommitBinding((FrameLayout) rootView);
  }

  /**
   * Generic lookup that returns the child with this id, typed as whatever the caller expects, or
   * throws NullPointerException with the id's resource name when it is absent. The warning is
   * suppressed because the cast to T is erased; a wrong view class surfaces as ClassCastException
   * at the caller's assignment instead.
   */
  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return (T) view;
  }
}
