/*
 * Binds the list_toolbar layout: an included header section, a list and a toolbar. The included
 * header is found as a plain view and then bound by HeaderItemBinding.bind, so its children are
 * reached through a nested binding rather than through fields here. bind checks the include, the
 * list and the toolbar in that order and throws naming the first one missing.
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
import androidx.recyclerview.widget.RecyclerView;
import zalbevik.android.gradehelper.R;

public final class ListToolbarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built from the view with id included, not a view itself.
   */
  @NonNull
  public final HeaderItemBinding includedList;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ListToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderItemBinding includedList, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.includedList = includedList;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.included;
      View includedList = ViewBindings.findChildViewById(rootView, id);
      if (includedList == null) {
        break missingId;
      }
      // The header is bound before the list and toolbar are checked, so the nested binding is
      // built even on calls that then fail because a later view is missing.
      HeaderItemBinding includedBinding = HeaderItemBinding.bind(includedList);

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ListToolbarBinding((ConstraintLayout) rootView, includedBinding, recyclerView,
          toolbar);
    }
    // id is the last one assigned before the break; for example, it is R.id.toolbar when the
    // include and the list exist but the toolbar does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
