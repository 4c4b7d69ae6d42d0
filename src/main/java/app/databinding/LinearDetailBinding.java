/*
 * Binds one linear_detail tree: a LinearLayout root with two plain Views, an ImageView and two
 * TextViews. inflate and bind both return a binding only when all five ids resolve; otherwise bind
 * throws NullPointerException carrying the resource name of the first id that failed.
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
 * Lesson row of the agenda list: colour dot, lesson time and name; the spacers show at the block ends.
 */
public final class LinearDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View separatorView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final View dividerView;

  private LinearDetailBinding(@NonNull LinearLayout rootView,
      @NonNull View separatorView,
      @NonNull ImageView imageView,
      @NonNull TextView subtitleView,
      @NonNull TextView titleView,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.separatorView = separatorView;
    this.imageView = imageView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.dividerView = dividerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes the inflater return the row root rather than the parent, while the
    // parent still shapes its layout params; attaching by hand afterwards requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.linear_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearDetailBinding bind(@NonNull View rootView) {
    int id = 0;
    // Lookups run separatorView, imageView, subtitleView, titleView, dividerView; subtitleView
    // comes before titleView, so with both text views absent the message names subtitleView.
    missingId: {
      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }
      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }
      id = R.id.subtitleView;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }
      id = R.id.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The arguments follow the constructor's order, which matches the lookup order; the root
      // cast throws ClassCastException if the top view is not a LinearLayout.
      return new LinearDetailBinding((LinearLayout) rootView, separatorView, imageView, subtitleView, titleView, dividerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
