/*
 * Binds the week layout, whose LinearLayout root holds seven day-name TextViews, a day-selector
 * ViewPager2, an optional header background and a day ViewPager2. inflate builds the layout and
 * calls bind, which looks the views up in the order they are declared. The first required view not
 * found breaks out of the missingId block, and its resource name goes into a NullPointerException.
 * headerBackground alone is optional and is stored as null when absent.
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
import androidx.viewpager2.widget.ViewPager2;
import zalbevik.android.gradehelper.R;

/**
 * Week view: the day names, the pager of week rows and the pager of days.
 */
public final class WeekBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * dayName1 to dayName7 are seven separate fields, not an array, so a caller that fills them in a
   * loop must list them itself. The binding assigns no weekday to any of them.
   */
  @NonNull
  public final TextView dayName1;

  @NonNull
  public final TextView dayName2;

  @NonNull
  public final TextView dayName3;

  @NonNull
  public final TextView dayName4;

  @NonNull
  public final TextView dayName5;

  @NonNull
  public final TextView dayName6;

  @NonNull
  public final TextView dayName7;

  @NonNull
  public final ViewPager2 daySelectorPager;

  @Nullable
  public final View headerBackground;

  @NonNull
  public final ViewPager2 dayPager;

  private WeekBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dayName1,
      @NonNull TextView dayName2,
      @NonNull TextView dayName3,
      @NonNull TextView dayName4,
      @NonNull TextView dayName5,
      @NonNull TextView dayName6,
      @NonNull TextView dayName7,
      @NonNull ViewPager2 daySelectorPager,
      @Nullable View headerBackground,
      @NonNull ViewPager2 dayPager) {
    this.rootView = rootView;
    this.dayName1 = dayName1;
    this.dayName2 = dayName2;
    this.dayName3 = dayName3;
    this.dayName4 = dayName4;
    this.dayName5 = dayName5;
    this.dayName6 = dayName6;
    this.dayName7 = dayName7;
    this.daySelectorPager = daySelectorPager;
    this.headerBackground = headerBackground;
    this.dayPager = dayPager;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated detached and added afterwards. attachToParent true therefore needs a
   * non-null parent, or addView throws.
   */
  @NonNull
  public static WeekBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.week, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeekBinding bind(@NonNull View rootView) {
    // Set before each required lookup, so after a break it names the view that was missing.
    int id = 0;
    missingId: {
      id = R.id.dayName1;
      TextView dayName1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayName1 == null) {
        break missingId;
      }
      id = R.id.dayName2;
      TextView dayName2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayName2 == null) {
        break missingId;
      }
      id = R.id.dayName3;
      TextView dayName3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayName3 == null) {
        break missingId;
      }
      id = R.id.dayName4;
      TextView dayName4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayName4 == null) {
        break missingId;
      }
      id = R.id.dayName5;
      TextView dayName5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayName5 == null) {
        break missingId;
      }
      id = R.id.dayName6;
      TextView dayName6 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayName6 == null) {
        break missingId;
      }
      id = R.id.dayName7;
      TextView dayName7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayName7 == null) {
        break missingId;
      }
      id = R.id.daySelectorPager;
      ViewPager2 daySelectorPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (daySelectorPager == null) {
        break missingId;
      }
      // No id assignment and no break here. A missing headerBackground neither stops the binding
      // nor changes the id reported for a later failure, which is why it sits between the two
      // pagers without touching id.
      View headerBackground = ViewBindings.findChildViewById(rootView, R.id.headerBackground);
      id = R.id.dayPager;
      ViewPager2 dayPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (dayPager == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout. A root of another type throws
      // ClassCastException only after all lookups have succeeded.
      return new WeekBinding((LinearLayout) rootView, dayName1, dayName2, dayName3, dayName4, dayName5, dayName6, dayName7, daySelectorPager, headerBackground, dayPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
