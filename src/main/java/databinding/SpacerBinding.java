/*
 * Wraps the spacer layout's FrameLayout root. There are no child views to resolve, so bind only
 * casts the root and the constructor stores it. inflate builds the layout and hands its root to
 * bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Spacer row after a day of the agenda list.
 */
public final class SpacerBinding {
  @NonNull
  private final FrameLayout rootView;

  private SpacerBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static SpacerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.spacer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the root's type is checked: a root that is not a FrameLayout throws ClassCastException,
   * and the binding has no child views that could be missing.
   */
  @NonNull
  public static SpacerBinding bind(@NonNull View rootView) {
    return new SpacerBinding((FrameLayout) rootView);
  }
}
