/*
 * Binds the timetable_weekly layout. inflate creates it under an optional parent and passes its
 * root to bind, which requires the pager and takes the surface only if the layout has one. The
 * root must be a FrameLayout. A missing pager throws a NullPointerException naming its id, while a
 * missing surface leaves that field null, so callers must check it before use.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import zalbevik.android.gradehelper.R;

/**
 * Weekly timetable (TimetableWeeklyFragment): a pager of weeks on an optional surface.
 */
public final class TimetableWeeklyBinding {
  @NonNull
  private final FrameLayout rootView;

  @Nullable
  public final View surface;

  @NonNull
  public final ViewPager2 pager;

  private TimetableWeeklyBinding(@NonNull FrameLayout rootView, @Nullable View surface,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.surface = surface;
    this.pager = pager;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimetableWeeklyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.timetable_weekly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimetableWeeklyBinding bind(@NonNull View rootView) {
    int id = R.id.pager;
    ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
    if (pager == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    // findChildViewById searches only below the root, so the root's own id is checked first; this
    // lets the root itself serve as the surface.
    View surface = rootView.getId() == R.id.surface ? rootView : ViewBindings.findChildViewById(rootView, R.id.surface);
    return new TimetableWeeklyBinding((FrameLayout) rootView, surface, pager);
  }
}
