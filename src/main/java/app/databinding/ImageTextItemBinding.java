/*
 * Exposes the image and text children of a small ConstraintLayout item. bind looks up image and
 * then text, throwing with the id of the first one missing; inflate creates the layout and binds
 * it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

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
    // If image is missing, i still holds R.id.image and the text lookup is skipped. If only text
    // is missing, i holds R.id.text.
    int i = R.id.image;
    ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, R.id.image);
    if (imageView != null) {
      i = R.id.text;
      TextView textView = (TextView)ViewBindings.findChildViewById(rootView, R.id.text);
      if (textView != null)
        return new ImageTextItemBinding((ConstraintLayout)rootView, imageView, textView); 
    } 
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static ImageTextItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters only. Attaching happens through addView when requested,
    // which needs a non-null parent.
    View view = inflater.inflate(R.layout.image_text_item, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
