/*
 * Wraps the spacer_small layout's FrameLayout root with no child lookups; bind casts and stores
 * the root, and inflate builds the layout and hands its root to bind.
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
 * Small spacer row of the agenda list.
 */
public final class SpacerSmallBinding {
  @NonNull
  private final FrameLayout rootView;

  private SpacerSmallBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true the root is added through parent.addView, so parent must then be
   * non-null.
   */
  @NonNull
  public static SpacerSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.spacer_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast is the only check: a root of another type throws ClassCastException, and nothing
   * inside the root is looked up.
   */
  @NonNull
  public static SpacerSmallBinding bind(@NonNull View rootView) {
    return new SpacerSmallBinding((FrameLayout) rootView);
  }
}
