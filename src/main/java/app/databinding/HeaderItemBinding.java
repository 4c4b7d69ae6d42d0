/*
 * Gives typed access to an optional guideline plus a required image and two text views inside a
 * layout whose root is a ConstraintLayout. Only bind is provided, and ScreenWithListBinding calls
 * it on its included view. bind returns a binding only when the image, subtitle and title are all
 * present. If one is missing it throws, naming the first ID not found, while a missing guideline
 * is simply stored as null.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.R;

public final class HeaderItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the bound layout has no view with the guideline ID; callers must check before use.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  private HeaderItemBinding(@NonNull ConstraintLayout rootView, @Nullable Guideline guideline,
      @NonNull ImageView imageView, @NonNull TextView subtitleView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.imageView = imageView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The guideline is looked up without setting id or checking for null, so its absence never
      // reaches the error path and the field stays null.
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      // From here on, each required lookup records its ID first; if subtitleView is missing, id is
      // R.id.subtitleView when the block is left.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the guideline may be passed as null.
      return new HeaderItemBinding((ConstraintLayout) rootView, guideline, imageView, subtitleView,
          titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
