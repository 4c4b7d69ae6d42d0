/*
 * Holds the seven day cells of fragment_week_calendar, numbered 1 to 7, each a FrameLayout
 * background paired with a TextView. bind checks all fourteen IDs in pair order, background before
 * text, from day 1 to day 7. It fails with the name of the first absent ID, and the root must be a
 * LinearLayout. The class offers no index-based access, so code that walks the week must name each
 * field or gather them into its own array in day order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * One week of day numbers, each over its own circle background.
 */
public final class FragmentWeekCalendarBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Background and text are separate lookups, so either can be missing on its own, and each is
   * reported by its own ID.
   */
  @NonNull
  public final FrameLayout dayBackground1;

  @NonNull
  public final TextView dayText1;

  @NonNull
  public final FrameLayout dayBackground2;

  @NonNull
  public final TextView dayText2;

  @NonNull
  public final FrameLayout dayBackground3;

  @NonNull
  public final TextView dayText3;

  @NonNull
  public final FrameLayout dayBackground4;

  @NonNull
  public final TextView dayText4;

  @NonNull
  public final FrameLayout dayBackground5;

  @NonNull
  public final TextView dayText5;

  @NonNull
  public final FrameLayout dayBackground6;

  @NonNull
  public final TextView dayText6;

  @NonNull
  public final FrameLayout dayBackground7;

  @NonNull
  public final TextView dayText7;

  /**
   * The root comes first, then seven background and text pairs in day order, and bind passes them
   * in exactly that order. Because every background shares one type and every text another,
   * swapping two of them would still compile and bind the wrong day.
   */
  private FragmentWeekCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout dayBackground1,
      @NonNull TextView dayText1,
      @NonNull FrameLayout dayBackground2,
      @NonNull TextView dayText2,
      @NonNull FrameLayout dayBackground3,
      @NonNull TextView dayText3,
      @NonNull FrameLayout dayBackground4,
      @NonNull TextView dayText4,
      @NonNull FrameLayout dayBackground5,
      @NonNull TextView dayText5,
      @NonNull FrameLayout dayBackground6,
      @NonNull TextView dayText6,
      @NonNull FrameLayout dayBackground7,
      @NonNull TextView dayText7) {
    this.rootView = rootView;
    this.dayBackground1 = dayBackground1;
    this.dayText1 = dayText1;
    this.dayBackground2 = dayBackground2;
    this.dayText2 = dayText2;
    this.dayBackground3 = dayBackground3;
    this.dayText3 = dayText3;
    this.dayBackground4 = dayBackground4;
    this.dayText4 = dayText4;
    this.dayBackground5 = dayBackground5;
    this.dayText5 = dayText5;
    this.dayBackground6 = dayBackground6;
    this.dayText6 = dayText6;
    this.dayBackground7 = dayBackground7;
    this.dayText7 = dayText7;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeekCalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_week_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWeekCalendarBinding bind(@NonNull View rootView) {
    // The 0 only satisfies definite assignment; each lookup below sets id before its check can
    // break.
    int id = 0;
    missingId: {
      id = R.id.dayBackground1;
      // A view with this ID but of another class throws ClassCastException here rather than later
      // at use.
      FrameLayout dayBackground1 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBackground1 == null) {
        break missingId;
      }
      id = R.id.dayText1;
      TextView dayText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayText1 == null) {
        break missingId;
      }
      // Trace: if only dayText4 is absent, the first seven lookups pass, id becomes R.id.dayText4,
      // and the exception names that ID.
      id = R.id.dayBackground2;
      FrameLayout dayBackground2 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBackground2 == null) {
        break missingId;
      }
      id = R.id.dayText2;
      TextView dayText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayText2 == null) {
        break missingId;
      }
      id = R.id.dayBackground3;
      FrameLayout dayBackground3 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBackground3 == null) {
        break missingId;
      }
      id = R.id.dayText3;
      TextView dayText3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayText3 == null) {
        break missingId;
      }
      id = R.id.dayBackground4;
      FrameLayout dayBackground4 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBackground4 == null) {
        break missingId;
      }
      id = R.id.dayText4;
      TextView dayText4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayText4 == null) {
        break missingId;
      }
      id = R.id.dayBackground5;
      FrameLayout dayBackground5 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBackground5 == null) {
        break missingId;
      }
      id = R.id.dayText5;
      TextView dayText5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayText5 == null) {
        break missingId;
      }
      id = R.id.dayBackground6;
      FrameLayout dayBackground6 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBackground6 == null) {
        break missingId;
      }
      id = R.id.dayText6;
      TextView dayText6 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayText6 == null) {
        break missingId;
      }
      id = R.id.dayBackground7;
      FrameLayout dayBackground7 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBackground7 == null) {
        break missingId;
      }
      id = R.id.dayText7;
      TextView dayText7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayText7 == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The root cast throws ClassCastException
      // if the layout's root is not a LinearLayout.
      return new FragmentWeekCalendarBinding((LinearLayout) rootView, dayBackground1, dayText1, dayBackground2, dayText2, dayBackground3, dayText3, dayBackground4, dayText4, dayBackground5, dayText5, dayBackground6, dayText6, dayBackground7, dayText7);
    }
    // The resource name comes from the last id assigned, which is always the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
