/*
 * Gives typed access to a screen layout with a ConstraintLayout root: a required RecyclerView, a
 * required included header bound as a nested HeaderItemBinding, and an optional header layout and
 * fragment container. inflate creates the tree from screen_with_list and calls bind. bind accepts
 * the optional views as null but throws, naming the missing ID, when the included header or the
 * RecyclerView cannot be found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.view.RoundedTopConstraintLayout;

public final class ScreenWithListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the bound layout has no view with the fragmentContainer ID.
   */
  @Nullable
  public final FragmentContainerView fragmentContainer;

  /**
   * A nested binding over the included header view, giving access to its image and two text views.
   */
  @NonNull
  public final HeaderItemBinding includedContent;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Null when the bound layout has no view with the headerLayout ID.
   */
  @Nullable
  public final RoundedTopConstraintLayout headerLayout;

  private ScreenWithListBinding(@NonNull ConstraintLayout rootView,
      @Nullable FragmentContainerView fragmentContainer, @NonNull HeaderItemBinding includedContent,
      @NonNull RecyclerView recyclerView, @Nullable RoundedTopConstraintLayout headerLayout) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.includedContent = includedContent;
    this.recyclerView = recyclerView;
    this.headerLayout = headerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenWithListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_with_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenWithListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The header layout is optional: the lookup leaves id untouched and a null result is stored
      // as is.
      RoundedTopConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView,
          R.id.headerLayout);

      HeaderItemBinding includedContent;
      id = R.id.includedContent;
      // The included view is found as a plain View and then bound on its own, since its children
      // belong to HeaderItemBinding.
      View _includedContent = ViewBindings.findChildViewById(rootView, id);
      if (_includedContent == null) {
        break missingId;
      }
      // If the included view lacks one of its own required children, HeaderItemBinding.bind throws
      // from there with that inner ID; the exception passes straight out of this method rather
      // than reaching the error path below.
      HeaderItemBinding _binding_includedContent = HeaderItemBinding.bind(_includedContent);
      includedContent = _binding_includedContent;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The fragment container is optional and looked up last, after both required views have been
      // found.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView,
          R.id.fragmentContainer);

      return new ScreenWithListBinding((ConstraintLayout) rootView, fragmentContainer,
          includedContent, recyclerView, headerLayout);
    }
    // Reached only when includedContent or recyclerView is missing, since the optional lookups
    // never break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
