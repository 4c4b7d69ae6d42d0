/*
 * Holds the five views of the timetable setup formatting step under a FrameLayout root. inflate
 * builds the layout and hands the root to bind. bind resolves each view through the generic find
 * helper and then builds the binding. Because find throws at the first id it cannot find, bind
 * either returns a binding with every field set or returns nothing.
 */
package databinding;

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
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zalbevik.android.gradehelper.R;

/**
 * Setup wizard, formatting step (TimetableSetupFormattingFragment).
 */
public final class FragmentTimetableSetupFormattingBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RadioGroup formatGroup;

  @NonNull
  public final LinearLayout btnNumberOfPeriods;

  @NonNull
  public final TextView periodsText;

  @NonNull
  public final FloatingActionButton fabScrollToTop;

  private FragmentTimetableSetupFormattingBinding(@NonNull FrameLayout rootView, NestedScrollView scrollView, RadioGroup formatGroup, LinearLayout btnNumberOfPeriods, TextView periodsText, FloatingActionButton fabScrollToTop) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.formatGroup = formatGroup;
    this.btnNumberOfPeriods = btnNumberOfPeriods;
    this.periodsText = periodsText;
    this.fabScrollToTop = fabScrollToTop;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimetableSetupFormattingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout params only; when attachToParent is true the root is added by hand,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_timetable_setup_formatting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Generic over the caller's variable type. The unchecked result is cast at each assignment in
   * bind, so a view of another class with a matching id raises a ClassCastException there, not
   * inside find.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    // Throwing here spares bind any null checks of its own; the message carries the full resource
    // name of the id.
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @NonNull
  public static FragmentTimetableSetupFormattingBinding bind(@NonNull View rootView) {
    // Lookups run in this order, so when several ids are absent the exception names the earliest
    // one.
    NestedScrollView scrollView = find(rootView, R.id.scroll_view);
    RadioGroup formatGroup = find(rootView, R.id.format_group);
    LinearLayout btnNumberOfPeriods = find(rootView, R.id.btn_number_of_periods);
    TextView periodsText = find(rootView, R.id.periods_text);
    FloatingActionButton fabScrollToTop = find(rootView, R.id.fab_scroll_to_top);
    // The root cast comes after every child was found, so an absent child is reported first.
    return new FragmentTimetableSetupFormattingBinding((FrameLayout) rootView, scrollView, formatGroup, btnNumberOfPeriods, periodsText, fabScrollToTop);
  }
}
