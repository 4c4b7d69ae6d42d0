/*
 * Wraps a NestedScrollView root whose required child, id nested_scroll_content, is itself bound
 * through ContentBinding.bind and exposed as a nested binding. A missing child makes bind throw
 * with that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class NestedScrollBinding {
  
  public final ContentBinding content;
  
  private final NestedScrollView root;
  
  private NestedScrollBinding(NestedScrollView root, ContentBinding content) {
    this.root = root;
    this.content = content;
  }
  
  public static NestedScrollBinding bind(View rootView) {
    View view = ViewBindings.findChildViewById(rootView, R.id.nested_scroll_content);
    // The nested binding is built only once the child exists. Any exception from
    // ContentBinding.bind propagates to the caller.
    if (view != null)
      return new NestedScrollBinding((NestedScrollView)rootView, ContentBinding.bind(view)); 
    String str = rootView.getResources().getResourceName(R.id.nested_scroll_content);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static NestedScrollBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Parent, if given, only supplies layout parameters until addView attaches the root when
    // requested.
    View view = inflater.inflate(R.layout.nested_scroll, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public NestedScrollView getRoot() {
    return this.root;
  }
}
