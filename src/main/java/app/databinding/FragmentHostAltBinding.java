/*
 * Wraps a ConstraintLayout root that hosts a single FragmentContainerView, so callers get the
 * container as a typed field. bind throws naming the container's id if it is missing, and inflate
 * builds the layout before delegating to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class FragmentHostAltBinding {
  
  public final FragmentContainerView fragmentContainer;
  
  private final ConstraintLayout root;
  
  private FragmentHostAltBinding(ConstraintLayout root, FragmentContainerView fragmentContainer) {
    this.root = root;
    this.fragmentContainer = fragmentContainer;
  }
  
  public static FragmentHostAltBinding bind(View rootView) {
    // The container must be a descendant with id host_alt_fragment_container. Once bind returns,
    // the field is never null.
    FragmentContainerView fragmentContainerView = (FragmentContainerView)ViewBindings.findChildViewById(rootView, R.id.host_alt_fragment_container);
    if (fragmentContainerView == null) {
      String str = rootView.getResources().getResourceName(R.id.host_alt_fragment_container);
      throw new NullPointerException("Missing required view with ID: ".concat(str));
    } 
    return new FragmentHostAltBinding((ConstraintLayout)rootView, fragmentContainerView);
  }
  
  public static FragmentHostAltBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so parent must be non-null when attachToParent is
    // true.
    View view = inflater.inflate(R.layout.fragment_host_alt, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
