/*
 * Binds the section layout, whose only required child is the divider view. bind finds divider,
 * casts the root to FrameLayout and returns the pair. Without the divider, bind throws
 * NullPointerException naming R.id.divider.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.R;

/**
 * Binds section, a section row of the navigation drawer, and its divider.
 */
public final class SectionBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View divider;

  private SectionBinding(@NonNull FrameLayout rootView,
      @NonNull View divider) {
    this.rootView = rootView;
    this.divider = divider;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes only the root's layout parameters here. addView below attaches the root
    // when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionBinding bind(@NonNull View rootView) {
    // With a single lookup, id is always R.id.divider when the block is left.
    int id;
    // Required views are checked in this order; the first missing one ends bind.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException.
      return new SectionBinding((FrameLayout) rootView, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
