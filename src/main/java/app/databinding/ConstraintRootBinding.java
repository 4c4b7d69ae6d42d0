/*
 * Wraps an inflated constraint_root tree and exposes just its root view. inflate creates the tree
 * with the parent's layout params and hands it to bind, which only casts it.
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
 * Camera tile of the pictures grid.
 */
public final class ConstraintRootBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ConstraintRootBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.constraint_root, parent, false);
    // A true attachToParent with a null parent throws NullPointerException here at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintRootBinding bind(@NonNull View rootView) {
    return new ConstraintRootBinding((ConstraintLayout) rootView);
  }
}
