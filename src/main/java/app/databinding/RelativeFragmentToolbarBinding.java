/*
 * Binds one relative_fragment_toolbar tree: a FrameLayout root containing a RelativeLayout, a
 * Toolbar, a TextView and a FragmentContainerView. Either inflate variant produces the tree and
 * passes it to bind, which resolves the four ids in order and throws NullPointerException naming
 * the first missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * The editor as a dialog (CommitDialogFragment): its content with toolbar, save button and the editor's container.
 */
public final class RelativeFragmentToolbarBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView button;

  @NonNull
  public final FragmentContainerView container;

  private RelativeFragmentToolbarBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout content,
      @NonNull Toolbar toolbar,
      @NonNull TextView button,
      @NonNull FragmentContainerView container) {
    this.rootView = rootView;
    this.content = content;
    this.toolbar = toolbar;
    this.button = button;
    this.container = container;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeFragmentToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, no layout params are generated for the root, so its
    // layout attributes from the XML are dropped until a parent assigns params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeFragmentToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is never left to the inflater, so it returns this root, not the parent; the manual
    // addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.relative_fragment_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeFragmentToolbarBinding bind(@NonNull View rootView) {
    int id = 0;
    // id is set before each lookup, so after a break it names the view that was not found; a tree
    // missing only container passes three lookups and reports R.id.container.
    missingId: {
      id = R.id.content;
      RelativeLayout content = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.button;
      TextView button = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }
      id = R.id.container;
      FragmentContainerView container = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new RelativeFragmentToolbarBinding((FrameLayout) rootView, content, toolbar, button, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
