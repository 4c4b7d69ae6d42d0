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

  @NonNull
  public final TextView f;

  @NonNull
  public final TextView g;

  @NonNull
  public final TextView h;

  @NonNull
  public final TextView i;

  @NonNull
  public final TextView j;

  @NonNull
  public final TextView k;

  @NonNull
  public final TextView l;

  @NonNull
  public final ViewPager2 daySelectorPager;

  @Nullable
  public final View headerBackground;

  @NonNull
  public final ViewPager2 dayPager;

  private WeekBinding(@NonNull LinearLayout rootView,
      @NonNull TextView f,
      @NonNull TextView g,
      @NonNull TextView h,
      @NonNull TextView i,
      @NonNull TextView j,
      @NonNull TextView k,
      @NonNull TextView l,
      @NonNull ViewPager2 daySelectorPager,
      @Nullable View headerBackground,
      @NonNull ViewPager2 dayPager) {
    this.rootView = rootView;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
    this.j = j;
    this.k = k;
    this.l = l;
    this.daySelectorPager = daySelectorPager;
    this.headerBackground = headerBackground;
    this.dayPager = dayPager;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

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
    int id = 0;
    missingId: {
      id = R.id.f;
      TextView f = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (f == null) {
        break missingId;
      }
      id = R.id.g;
      TextView g = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (g == null) {
        break missingId;
      }
      id = R.id.h;
      TextView h = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (h == null) {
        break missingId;
      }
      id = R.id.i;
      TextView i = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (i == null) {
        break missingId;
      }
      id = R.id.j;
      TextView j = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (j == null) {
        break missingId;
      }
      id = R.id.k;
      TextView k = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (k == null) {
        break missingId;
      }
      id = R.id.l;
      TextView l = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }
      id = R.id.daySelectorPager;
      ViewPager2 daySelectorPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (daySelectorPager == null) {
        break missingId;
      }
      View headerBackground = ViewBindings.findChildViewById(rootView, R.id.headerBackground);
      id = R.id.dayPager;
      ViewPager2 dayPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (dayPager == null) {
        break missingId;
      }

      return new WeekBinding((LinearLayout) rootView, f, g, h, i, j, k, l, daySelectorPager, headerBackground, dayPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
