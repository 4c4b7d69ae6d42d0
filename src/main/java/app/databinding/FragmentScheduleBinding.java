/*
 * Binds fragment_schedule: a title, an included header with its own HeaderItemBinding, a list and
 * a shadow view. bind checks the four IDs in that order and binds the header's insides before the
 * list is even looked up. A failure anywhere, including inside the header, means no instance is
 * returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Agenda page: its title, the empty-list header, the list and the scroll shadow.
 */
public final class FragmentScheduleBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView pageTitle;

  /**
   * This field is a nested binding for the included header layout, not a view; reach the header's
   * own children through it.
   */
  @NonNull
  public final HeaderItemBinding header;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View shadow;

  private FragmentScheduleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView pageTitle,
      @NonNull HeaderItemBinding header,
      @NonNull RecyclerView recyclerView,
      @NonNull View shadow) {
    this.rootView = rootView;
    this.pageTitle = pageTitle;
    this.header = header;
    this.recyclerView = recyclerView;
    this.shadow = shadow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleBinding bind(@NonNull View rootView) {
    // The 0 is never reported, because every break happens after id has been set.
    int id = 0;
    missingId: {
      id = R.id.pageTitle;
      TextView pageTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }
      id = R.id.header;
      // The header is looked up as a plain View and then handed to HeaderItemBinding.bind, which
      // checks the header's inner views itself. A fault inside the header therefore fails before
      // recyclerView is looked up.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      HeaderItemBinding header = HeaderItemBinding.bind(headerView);
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.shadow;
      // Typed as plain View, so there is no cast here and any view class with this ID is accepted.
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout's root is a ConstraintLayout.
      return new FragmentScheduleBinding((ConstraintLayout) rootView, pageTitle, header, recyclerView, shadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
