/*
 * Binds empty_message, a LinearLayout holding an image and two texts; ActivityImageMetadataBinding
 * also uses it to bind this layout where it is included. It offers only the three-argument
 * inflate, so callers pass a parent argument, which may be null. bind finds the image, title and
 * description in that order and throws NullPointerException naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Empty message: an image, a title and a description.
 */
public final class EmptyMessageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  /**
   * Private; bind is the only caller, after all three lookups succeed.
   */
  private EmptyMessageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView image,
      @NonNull TextView title,
      @NonNull TextView description) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
    this.description = description;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach; attaching happens below, and needs a non-null parent when
    // requested.
    View root = inflater.inflate(R.layout.empty_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyMessageBinding bind(@NonNull View rootView) {
    // Overwritten before any break, so ID 0 is never resolved.
    int id = 0;
    missingId: {
      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.description;
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // When bound through an include, the include's root is the view cast here and must be a
      // LinearLayout.
      return new EmptyMessageBinding((LinearLayout) rootView, image, title, description);
    }
    // The name comes from the Resources of the tree being bound, the same resources the layout was
    // inflated from.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
