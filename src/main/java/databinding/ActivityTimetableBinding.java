/*
 * Binds the toolbar and container of activity_timetable under a LinearLayout root. Unlike the
 * labeled-block style, bind hands each lookup to the find helper, which throws at once when a view
 * is absent. The toolbar is checked before the container, and the first failure ends binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import zalbevik.android.gradehelper.R;

/**
 * Weekly timetable screen (presentation.timetable.TimetableActivity): toolbar and the fragment container.
 */
public final class ActivityTimetableBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout container;

  private ActivityTimetableBinding(@NonNull LinearLayout rootView, MaterialToolbar toolbar, FrameLayout container) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.container = container;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimetableBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimetableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is attached below only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_timetable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * T is taken from the assignment at each call site; inside this method it is erased, so a view
   * of the wrong class surfaces as ClassCastException in bind rather than here.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The ID is turned into a name only on this failure path.
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @NonNull
  public static ActivityTimetableBinding bind(@NonNull View rootView) {
    MaterialToolbar toolbar = find(rootView, R.id.toolbar);
    FrameLayout container = find(rootView, R.id.container);
    // The cast throws ClassCastException if the layout root is not a LinearLayout.
    return new ActivityTimetableBinding((LinearLayout) rootView, toolbar, container);
  }
}
