/*
 * Binds the compose_toolbar layout, a FrameLayout that holds a ComposeView and a Toolbar. inflate
 * creates the layout, and bind checks that both views are present before building the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Compose content under a view toolbar (compose_toolbar.xml).
 */
public final class ComposeToolbarBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final Toolbar toolbar;

  private ComposeToolbarBinding(@NonNull FrameLayout rootView, @NonNull ComposeView composeView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.compose_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeToolbarBinding bind(@NonNull View rootView) {
    // Both views are looked up before the single check, so the exception does not say which of the
    // two is missing.
    ComposeView composeView = ViewBindings.findChildViewById(rootView, R.id.compose_view);
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
    if (composeView == null || toolbar == null) {
      throw new NullPointerException("Missing required view in compose_toolbar");
    }
    // The root must be a FrameLayout for this cast.
    return new ComposeToolbarBinding((FrameLayout) rootView, composeView, toolbar);
  }
}
