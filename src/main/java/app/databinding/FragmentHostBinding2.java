/*
 * Holds a ConstraintLayout root with one required FragmentContainerView whose id is
 * host_fragment_container. bind is the only place that validates it, and both inflate overloads
 * end in bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class FragmentHostBinding2 {
  
  public final FragmentContainerView fragmentContainer;
  
  private final ConstraintLayout root;
  
  private FragmentHostBinding2(ConstraintLayout root, FragmentContainerView fragmentContainer) {
    this.root = root;
    this.fragmentContainer = fragmentContainer;
  }
  
  public static FragmentHostBinding2 bind(View rootView) {
    FragmentContainerView fragmentContainerView = (FragmentContainerView)ViewBindings.findChildViewById(rootView, R.id.host_fragment_container);
    if (fragmentContainerView == null) {
      String str = rootView.getResources().getResourceName(R.id.host_fragment_container);
      throw new NullPointerException("Missing required view with ID: ".concat(str));
    } 
    return new FragmentHostBinding2((ConstraintLayout)rootView, fragmentContainerView);
  }
  
  /**
   * Supplies no parent, so the inflated root's XML layout parameters are not resolved against one
   * and the caller must attach getRoot itself.
   */
  public static FragmentHostBinding2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  
  public static FragmentHostBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout resource is given by its numeric id. It is inflated unattached and only added to
    // parent when attachToParent is true.
    View view = inflater.inflate(2131558443, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
