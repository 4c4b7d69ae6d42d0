/*
 * Wraps the add_item layout. No child views are bound, so the binding exposes only its
 * LinearLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import zalbevik.android.gradehelper.R;

/**
 * Binds the add_item layout: a LinearLayout row whose root takes the click.
 */
public final class AddItemBinding {
  @NonNull
  private final LinearLayout rootView;

  private AddItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the returned view is the layout's own root. The
    // parent only supplies layout parameters, and the root is added to it by hand when asked.
    View root = inflater.inflate(R.layout.add_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddItemBinding bind(@NonNull View rootView) {
    return new AddItemBinding((LinearLayout) rootView);
  }
}
