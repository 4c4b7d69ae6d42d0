/*
 * Gives typed access to a list-style item built on a RelativeLayout: a divider, two images, and a
 * title and subtitle. bind resolves the five children in a fixed order and throws with the first
 * missing id; inflate creates the layout and delegates to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class RelativeItemBinding {
  
  /**
   * divider is typed as a plain View and comes from dividerLine, so any view type can fill it.
   */
  public final View divider;
  
  public final ImageView leadingImage;
  
  private final RelativeLayout root;
  
  public final TextView subtitleText;
  
  /**
   * titleText and subtitleText come from the ids titleLabel and subtitleLabel.
   */
  public final TextView titleText;
  
  /**
   * trailingImage is filled from the view whose id is image.
   */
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
    // i follows the lookup order dividerLine, leadingImage, image, titleLabel, subtitleLabel. For
    // example, a missing titleLabel leaves i at titleLabel and skips the subtitle lookup, so the
    // message names titleLabel.
    int i = R.id.dividerLine;
    View view = ViewBindings.findChildViewById(rootView, R.id.dividerLine);
    if (view != null) {
      i = R.id.leadingImage;
      ImageView imageView1 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.leadingImage);
      if (imageView1 != null) {
        i = R.id.image;
        ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.image);
        if (imageView2 != null) {
          i = R.id.titleLabel;
          TextView textView1 = (TextView)ViewBindings.findChildViewById(rootView, R.id.titleLabel);
          if (textView1 != null) {
            i = R.id.subtitleLabel;
            TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, R.id.subtitleLabel);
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
    View view = inflater.inflate(R.layout.relative_item, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public RelativeLayout getRoot() {
    return this.root;
  }
}
