/*
 * Holds typed references to a coordinator screen's content frame, floating action button and
 * toolbar, all found under a CoordinatorLayout root. bind checks the three children in order and
 * throws with the first missing id. The one-argument inflate builds the layout with no parent,
 * while the three-argument form can attach it to one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zalbevik.android.gradehelper.R;

public final class CoordinatorScreenBinding {
  
  public final FloatingActionButton actionButton;
  
  /**
   * Filled from the view whose id is container.
   */
  public final FrameLayout contentFrame;
  
  private final CoordinatorLayout root;
  
  public final Toolbar toolbar;
  
  private CoordinatorScreenBinding(CoordinatorLayout root, FrameLayout contentFrame, FloatingActionButton actionButton, Toolbar toolbar) {
    this.root = root;
    this.contentFrame = contentFrame;
    this.actionButton = actionButton;
    this.toolbar = toolbar;
  }
  
  public static CoordinatorScreenBinding bind(View rootView) {
    // i is moved to each id before its lookup, so the exception below names the view that was
    // missing. For example, it names the toolbar's id when only the frame and the button were
    // found.
    int i = R.id.container;
    FrameLayout frameLayout = (FrameLayout)ViewBindings.findChildViewById(rootView, R.id.container);
    if (frameLayout != null) {
      i = R.id.floatingActionButton;
      FloatingActionButton floatingActionButton = (FloatingActionButton)ViewBindings.findChildViewById(rootView, R.id.floatingActionButton);
      if (floatingActionButton != null) {
        i = R.id.toolbar;
        Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar != null)
          return new CoordinatorScreenBinding((CoordinatorLayout)rootView, frameLayout, floatingActionButton, toolbar); 
      } 
    } 
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static CoordinatorScreenBinding inflate(LayoutInflater inflater) {
    // A null parent leaves the root's XML layout parameters with no parent to be resolved against,
    // so the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }
  
  public static CoordinatorScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.coordinator_screen, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public CoordinatorLayout getRoot() {
    return this.root;
  }
}
