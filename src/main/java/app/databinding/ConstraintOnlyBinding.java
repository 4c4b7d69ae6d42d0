/*
 * Wraps an inflated constraint_only tree and exposes only its root, since this binding looks up no
 * child views. inflate creates the tree and bind simply casts it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Add tile of the pictures grid.
 */
public final class ConstraintOnlyBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ConstraintOnlyBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintOnlyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.constraint_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintOnlyBinding bind(@NonNull View rootView) {
    // With no lookups, bind cannot fail on a missing child; it throws ClassCastException only if
    // rootView is not a ConstraintLayout.
    return new ConstraintOnlyBinding((ConstraintLayout) rootView);
  }
}
