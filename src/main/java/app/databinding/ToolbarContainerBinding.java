/*
 * Binds a ConstraintLayout root holding a WindowInsetsFrameLayout with id container and a Toolbar
 * with id toolbar. bind requires both. A missing container throws from the else branch, and a
 * missing toolbar falls through to the throw after the if, so either way the message names the
 * absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.utilities.WindowInsetsFrameLayout;
import zalbevik.android.gradehelper.R;

public final class ToolbarContainerBinding {
  
  private final ConstraintLayout root;
  
  /**
   * insetsLayout holds the view found under id container, cast to WindowInsetsFrameLayout.
   */
  public final WindowInsetsFrameLayout insetsLayout;
  
  public final Toolbar toolbar;
  
  private ToolbarContainerBinding(ConstraintLayout root, WindowInsetsFrameLayout insetsLayout, Toolbar toolbar) {
    this.root = root;
    this.insetsLayout = insetsLayout;
    this.toolbar = toolbar;
  }
  
  public static ToolbarContainerBinding bind(View rootView) {
    int i = R.id.container;
    WindowInsetsFrameLayout windowInsetsFrameLayout = (WindowInsetsFrameLayout)ViewBindings.findChildViewById(rootView, R.id.container);
    if (windowInsetsFrameLayout != null) {
      i = R.id.toolbar;
      Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar != null)
        return new ToolbarContainerBinding((ConstraintLayout)rootView, windowInsetsFrameLayout, toolbar); 
    } else {
      // Here i is still R.id.container, because the toolbar lookup was never reached.
      String str = rootView.getResources().getResourceName(i);
      throw new NullPointerException("Missing required view with ID: ".concat(str));
    } 
    // Reached only when the container was found but the toolbar was not, so i holds R.id.toolbar.
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static ToolbarContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }
  
  public static ToolbarContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout resource is given by its numeric id. Both inflate overloads end here and then
    // call bind; the one-argument form passes a null parent.
    View view = inflater.inflate(2131558440, parent, false);
    if (attachToParent) 
      parent.addView(view); 
    return bind(view);
  }
  
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
