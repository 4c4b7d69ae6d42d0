/*
 * Binds a layout whose root is held as a plain View and which contains a MaterialCardView and a
 * FragmentContainerView. bind requires only the container with id content; the card is looked up
 * but may be null. The root is never cast, so any view type works as root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

public final class MaterialCardBinding {
  
  /**
   * Code reading card must handle null, since bind stores its lookup result as is.
   */
  public final MaterialCardView card;
  
  public final FragmentContainerView fragmentContainer;
  
  private final View root;
  
  private MaterialCardBinding(View root, MaterialCardView card, FragmentContainerView fragmentContainer) {
    this.root = root;
    this.card = card;
    this.fragmentContainer = fragmentContainer;
  }
  
  public static MaterialCardBinding bind(View rootView) {
    // the card is optional in this layout, so it is not checked
    MaterialCardView materialCardView1 = (MaterialCardView)ViewBindings.findChildViewById(rootView, R.id.card);
    FragmentContainerView fragmentContainerView = (FragmentContainerView)ViewBindings.findChildViewById(rootView, R.id.content);
    if (fragmentContainerView == null) {
      String str = rootView.getResources().getResourceName(R.id.content);
      throw new NullPointerException("Missing required view with ID: ".concat(str));
    } 
    return new MaterialCardBinding(rootView, materialCardView1, fragmentContainerView);
  }
  
  public static MaterialCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  
  public static MaterialCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with no attachment. The one-argument overload passes a null parent, so in that case
    // the caller must attach the root.
    View view = inflater.inflate(R.layout.material_card, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public View getRoot() {
    return this.root;
  }
}
