package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for an item with one image and one text, both required, under a ConstraintLayout root.
 */
public final class ImageTextItemBinding {
  
  public final ImageView image;
  
  private final ConstraintLayout root;
  
  public final TextView text;
  
  private ImageTextItemBinding(ConstraintLayout root, ImageView image, TextView text) {
    this.root = root;
    this.image = image;
    this.text = text;
  }
  
  public static ImageTextItemBinding bind(View rootView) {
    // i tracks the ID being looked up. If the image is missing, the text is never looked up and
    // only the image ID is reported.
    int i = 2131362491;
    ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, 2131362491);
    if (imageView != null) {
      i = 2131363078;
      TextView textView = (TextView)ViewBindings.findChildViewById(rootView, 2131363078);
      if (textView != null)
        return new ImageTextItemBinding((ConstraintLayout)rootView, imageView, textView); 
    } 
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static ImageTextItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached. attachToParent needs a non-null parent.
    View view = inflater.inflate(2131559198, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
