/*
 * Binds the linear_item layout, whose root is a LinearLayoutCompat, to two image views and one
 * text view. inflate inflates the layout and attaches the root if asked, then bind looks the
 * children up in the order left icon, right icon, text. It stops at the first absent one and
 * throws with that id's resource name.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import zalbevik.android.gradehelper.R;

public final class LinearItemBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView text;

  private LinearItemBinding(@NonNull LinearLayoutCompat rootView, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull TextView text) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.text = text;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.linear_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // leftIcon is the view with id detail_header_image and rightIcon the one with id
      // actionButton, so these ids, not the field names, must match the layout.
      id = R.id.detail_header_image;
      ImageView leftIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.actionButton;
      ImageView rightIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // The text field is resolved from detail_input; because it is typed as TextView, any
      // TextView subclass in the layout can be bound here.
      id = R.id.detail_input;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Casting to LinearLayoutCompat means this binding accepts only roots of that type or a
      // subclass; any other root type throws ClassCastException.
      return new LinearItemBinding((LinearLayoutCompat) rootView, leftIcon, rightIcon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
