/*
 * Binds a layout whose root is itself a FragmentContainerView, so there are no child lookups: bind
 * only checks for null and casts. inflate reads R.layout.activity_teacher and passes the result
 * straight to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import zalbevik.android.gradehelper.R;

/**
 * TeacherActivity's content: a container that holds the teacher's detail fragment.
 */
public final class FragmentHostBinding {
  @NonNull
  private final FragmentContainerView rootView;

  private FragmentHostBinding(@NonNull FragmentContainerView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_teacher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostBinding bind(@NonNull View rootView) {
    // With no child lookups nothing else touches rootView before the cast, so this check is what
    // turns null input into a NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException unless the inflated root is a FragmentContainerView.
    return new FragmentHostBinding((FragmentContainerView) rootView);
  }
}
