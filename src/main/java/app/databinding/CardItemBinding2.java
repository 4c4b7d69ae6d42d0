/*
 * Gives typed access to the children of a card item layout: one action button, two icons, and a
 * title and subtitle text. inflate creates the layout and passes its root to bind. bind finds each
 * child once, in a fixed order, and either builds the holder or throws naming the first child it
 * could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class CardItemBinding2 {
  
  public final ImageButton actionButton;
  
  public final ImageView leadingIcon;
  
  private final ConstraintLayout root;
  
  public final TextView subtitleText;
  
  public final TextView titleText;
  
  public final ImageView trailingIcon;
  
  private CardItemBinding2(ConstraintLayout root, ImageButton actionButton, ImageView leadingIcon, ImageView trailingIcon, TextView titleText, TextView subtitleText) {
    this.root = root;
    this.actionButton = actionButton;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }
  
  public static CardItemBinding2 bind(View rootView) {
    // i holds the id currently being looked up, so the final throw can name it. For example, if
    // trailingIcon is absent, i was just set to trailingIcon and the later title and subtitle
    // lookups never run.
    int i = R.id.actionButton;
    ImageButton imageButton = (ImageButton)ViewBindings.findChildViewById(rootView, R.id.actionButton);
    if (imageButton != null) {
      i = R.id.leadingIcon;
      ImageView imageView1 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.leadingIcon);
      if (imageView1 != null) {
        i = R.id.trailingIcon;
        ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.trailingIcon);
        if (imageView2 != null) {
          // titleText is filled from the view whose id is cardTitleText.
          i = R.id.cardTitleText;
          TextView textView1 = (TextView)ViewBindings.findChildViewById(rootView, R.id.cardTitleText);
          if (textView1 != null) {
            i = R.id.subtitleText;
            TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, R.id.subtitleText);
            if (textView2 != null)
              return new CardItemBinding2((ConstraintLayout)rootView, imageButton, imageView1, imageView2, textView1, textView2); 
          } 
        } 
      } 
    } 
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static CardItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView separately lets parent supply layout parameters
    // without attaching the view. Parent must be non-null whenever attachToParent is true.
    View view = inflater.inflate(R.layout.card_item2, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
