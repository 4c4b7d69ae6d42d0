/*
 * Holds the single RecyclerView, id recyclerView, inside a RelativeLayout root. bind throws naming
 * that id when the view is absent, and inflate builds the layout and then binds it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class RecyclerContainerBinding {
  
  private final RelativeLayout root;
  
  public final RecyclerView recyclerView;
  
  private RecyclerContainerBinding(RelativeLayout root, RecyclerView recyclerView) {
    this.root = root;
    this.recyclerView = recyclerView;
  }
  
  public static RecyclerContainerBinding bind(View rootView) {
    RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, R.id.recyclerView);
    if (recyclerView == null) {
      String str = rootView.getResources().getResourceName(R.id.recyclerView);
      throw new NullPointerException("Missing required view with ID: ".concat(str));
    } 
    // Casting the root to RelativeLayout throws ClassCastException if the inflated root is another
    // layout type.
    return new RecyclerContainerBinding((RelativeLayout)rootView, recyclerView);
  }
  
  public static RecyclerContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added to parent only when attachToParent is true. Parent must be
    // non-null in that case.
    View view = inflater.inflate(R.layout.recycler_container, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public RelativeLayout getRoot() {
    return this.root;
  }
}
