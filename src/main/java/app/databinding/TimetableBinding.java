/*
 * Binds the timetable layout, a FrameLayout root whose one required child is a
 * FragmentContainerView. bind does a single lookup without a labelled block. It throws
 * NullPointerException with the resource name when the container is absent, and otherwise returns
 * the cast root with the container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Timetable tab (timetable.TimetableFragment): the day or week screen goes in fragmentContainer.
 */
public final class TimetableBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  private TimetableBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimetableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent shapes only the root's layout parameters; attaching is done by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.timetable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimetableBinding bind(@NonNull View rootView) {
    int id = R.id.fragment_container;
    // findChildViewById is generic, so the result is assigned to FragmentContainerView without an
    // explicit cast. A view of another class with this id fails at this assignment with
    // ClassCastException.
    FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
    if (fragmentContainer == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return new TimetableBinding((FrameLayout) rootView, fragmentContainer);
  }
}
