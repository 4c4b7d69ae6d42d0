package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for a RelativeLayout list item with a divider, two images and two text lines, all
 * required.
 */
public final class RelativeItemBinding {
  
  /**
   * Plain View type, so bind makes no cast for it.
   */
  public final View divider;
  
  public final ImageView leadingImage;
  
  private final RelativeLayout root;
  
  public final TextView subtitleText;
  
  public final TextView titleText;
  
  public final ImageView trailingImage;
  
  private RelativeItemBinding(RelativeLayout root, View divider, ImageView leadingImage, ImageView trailingImage, TextView titleText, TextView subtitleText) {
    this.root = root;
    this.divider = divider;
    this.leadingImage = leadingImage;
    this.trailingImage = trailingImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }
  
  public static RelativeItemBinding bind(View rootView) {
    // Lookup order is divider, leading image, trailing image, title, subtitle. The first null ends
    // the chain, and i names that view in the exception.
    int i = 2131362313;
    View view = ViewBindings.findChildViewById(rootView, 2131362313);
    if (view != null) {
      i = 2131362466;
      ImageView imageView1 = (ImageView)ViewBindings.findChildViewById(rootView, 2131362466);
      if (imageView1 != null) {
        i = 2131362491;
        ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, 2131362491);
        if (imageView2 != null) {
          i = 2131363140;
          TextView textView1 = (TextView)ViewBindings.findChildViewById(rootView, 2131363140);
          if (textView1 != null) {
            i = 2131363147;
            TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, 2131363147);
            if (textView2 != null)
              return new RelativeItemBinding((RelativeLayout)rootView, view, imageView1, imageView2, textView1, textView2); 
          } 
        } 
      } 
    } 
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static RelativeItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added manually so bind always receives the inflated root.
    View view = inflater.inflate(2131559195, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public RelativeLayout getRoot() {
    return this.root;
  }
}
