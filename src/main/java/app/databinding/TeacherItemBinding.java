/*
 * Binds the teacher_item row layout: a header TextView, a favourite ImageView, a photo ImageView
 * and the name TextView inside a LinearLayout root. bind checks them in that order and throws on
 * the first missing id, so a returned binding always holds all four. Only the three-argument
 * inflate exists, so a parent (which may be null) and the attach flag must always be passed.
 */
package app.databinding;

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
 * Teacher row: a favourite star or a letter header, the photo and the name.
 */
public final class TeacherItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * headerText and favoriteIcon are both required; bind fails if either is absent from the layout.
   */
  @NonNull
  public final TextView headerText;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final TextView nameText;

  private TeacherItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headerText,
      @NonNull ImageView favoriteIcon,
      @NonNull ImageView photo,
      @NonNull TextView nameText) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.favoriteIcon = favoriteIcon;
    this.photo = photo;
    this.nameText = nameText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeacherItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root's layout parameters are built for parent. Attaching is done separately and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.teacher_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeacherItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id first. A missing photo leaves id at R.id.photo, and the message ends
    // with that resource name.
    int id = 0;
    missingId: {
      id = R.id.headerText;
      TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }
      id = R.id.favoriteIcon;
      ImageView favoriteIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }
      id = R.id.photo;
      ImageView photo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }
      id = R.id.nameText;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or ClassCastException is thrown.
      return new TeacherItemBinding((LinearLayout) rootView, headerText, favoriteIcon, photo, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
