/*
 * Wraps the fork layout, a LinearLayout holding two MaterialButtons, so callers reach both buttons
 * as fields. inflate creates the layout and hands its root to bind. bind finds each button by id
 * and either builds the binding or throws a NullPointerException naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import zalbevik.android.gradehelper.R;

/**
 * Binds fork, the setup step that sets up terms and notifications or skips them.
 */
public final class ForkBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton defaultButton;

  @NonNull
  public final MaterialButton skipButton;

  private ForkBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton defaultButton,
      @NonNull MaterialButton skipButton) {
    this.rootView = rootView;
    this.defaultButton = defaultButton;
    this.skipButton = skipButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fork, parent, false);
    // Attaching happens after inflating with attachToRoot false, so the binding always wraps the
    // new root rather than the parent. A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForkBinding bind(@NonNull View rootView) {
    int id;
    // Required views are checked in this order; the first missing one ends bind.
    missingId: {
      id = R.id.defaultButton;
      MaterialButton defaultButton = ViewBindings.findChildViewById(rootView, id);
      if (defaultButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout with another root type throws
      // ClassCastException.
      return new ForkBinding((LinearLayout) rootView, defaultButton, skipButton);
    }
    // Reached only by a break, when id still holds the id of the button that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
