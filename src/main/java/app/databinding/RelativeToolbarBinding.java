/*
 * Holds the views of the relative_toolbar layout: a Toolbar, a TextView used as a button, and a
 * FragmentContainerView for content. inflate creates the tree and bind fills the three final
 * fields, checking toolbar, button and content_container in that order. A binding is only returned
 * when all three are found, so callers can use the fields without null checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * The editor screen (CommitActivity): toolbar, save button and the editor's container.
 */
public final class RelativeToolbarBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView button;

  @NonNull
  public final FragmentContainerView contentContainer;

  private RelativeToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull Toolbar toolbar,
      @NonNull TextView button,
      @NonNull FragmentContainerView contentContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.button = button;
    this.contentContainer = contentContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's layout attributes have no
    // parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent shapes only the root's layout parameters here. addView below does the attaching
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.relative_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeToolbarBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. If button is absent, for example, the break leaves id at
    // R.id.button and the exception names that resource.
    int id = 0;
    missingId: {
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
      id = R.id.content_container;
      // The cast assumes the view with this id is a FragmentContainerView; a different class there
      // throws ClassCastException.
      FragmentContainerView contentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      return new RelativeToolbarBinding((RelativeLayout) rootView, toolbar, button, contentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
