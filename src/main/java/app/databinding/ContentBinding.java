/*
 * Gives typed access to seven controls inside an already-inflated LinearLayout tree, and instances
 * come only from bind. bind casts the root, and the constructor resolves each field through find.
 * A tree missing any required id therefore fails before an instance exists.
 */
package app.databinding;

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
 * The repeat page's form inside NestedScrollBinding (LessonCustomRepeatCommitFragment): interval and unit, weekdays, end (layout lesson_repeat_content, included as nested_scroll_content).
 */
public final class ContentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etRepeatsEvery;

  @NonNull
  public final AutoCompleteTextView tvRepeatsEveryUnits;

  @NonNull
  public final View secondContainer;

  @NonNull
  public final LinearLayout dailyButtonLayout;

  @NonNull
  public final RadioButton secondRadio;

  @NonNull
  public final RadioButton firstRadio;

  @NonNull
  public final TextView secondDropdown;

  private ContentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // Lookups run in field order, so when several ids are absent the exception names the first one
    // here, for example repeat_et_repeats_every before repeat_first_radio.
    this.etRepeatsEvery = find(rootView, R.id.repeat_et_repeats_every);
    this.tvRepeatsEveryUnits = find(rootView, R.id.repeat_tv_repeats_every_units);
    this.secondContainer = find(rootView, R.id.repeat_second_container);
    this.dailyButtonLayout = find(rootView, R.id.repeat_daily_button_layout);
    this.secondRadio = find(rootView, R.id.repeat_second_radio);
    this.firstRadio = find(rootView, R.id.repeat_first_radio);
    this.secondDropdown = find(rootView, R.id.repeat_second_dropdown);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBinding bind(@NonNull View rootView) {
    return new ContentBinding((LinearLayout) rootView);
  }

  /**
   * Returns the view with this id below rootView, its type inferred from the assignment target, so
   * a view of another class fails with ClassCastException at the caller's assignment. A null
   * result becomes a NullPointerException that carries the resource name of id.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
