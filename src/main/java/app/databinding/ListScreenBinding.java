/*
 * Binds the list_screen layout, where only the list is required and the fragment container and
 * toolbar are optional. bind throws only when R.id.list is absent. The other two lookups never
 * break out, so their fields may be null and callers must check them before use. Both inflate and
 * bind produce the same binding; inflate just builds the tree first.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import zalbevik.android.gradehelper.R;

public final class ListScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Null when the bound root has no child with id fragmentContainer.
   */
  @Nullable
  public final FragmentContainerView fragmentContainer;

  /**
   * Null when the bound root has no child with id toolbar.
   */
  @Nullable
  public final Toolbar toolbar;

  private ListScreenBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView,
      @Nullable FragmentContainerView fragmentContainer, @Nullable Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // These lookups do not assign id, so a missing optional view never reaches the error path;
      // id stays R.id.list, which has already been found.
      FragmentContainerView fragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.fragmentContainer);
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);

      return new ListScreenBinding((ConstraintLayout) rootView, recyclerView, fragmentContainer,
          toolbar);
    }
    // Only a missing list can lead here, so the message names R.id.list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
