/*
 * Wraps activity_libraries. inflate builds the tree, bind finds the recycler view and the toolbar
 * below the LinearLayout root, and the resulting object exposes both as final fields. If either
 * view is missing, binding stops with a NullPointerException naming that ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.R;

/**
 * Binds activity_libraries: the toolbar and the list of open-source libraries.
 */
public final class ActivityLibrariesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reachable only from bind, after both lookups have succeeded.
   */
  private ActivityLibrariesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLibrariesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is built without a container's layout parameters and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLibrariesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens below instead; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_libraries, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLibrariesBinding bind(@NonNull View rootView) {
    int id;
    // Required views are checked in this order; the first missing one ends bind.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new ActivityLibrariesBinding((LinearLayout) rootView, recyclerView, toolbar);
    }
    // Only reached by a break, with id set to recyclerView or toolbar, whichever lookup came up
    // empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
