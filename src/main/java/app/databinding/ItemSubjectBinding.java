/*
 * Binds one item_subject tree, a LinearLayout root with a divider View and a TextView, built by
 * inflate or passed in to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Subject header of the grade list.
 */
public final class ItemSubjectBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView tvSubject;

  private ItemSubjectBinding(@NonNull LinearLayout rootView,
      @NonNull View divider,
      @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.divider = divider;
    this.tvSubject = tvSubject;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached returns the new root itself; the parent only provides layout params,
    // and attaching by hand below needs a non-null parent.
    View root = inflater.inflate(R.layout.item_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubjectBinding bind(@NonNull View rootView) {
    int id = 0;
    // The divider is looked up first, so when both views are absent the message names the divider
    // id, not tvSubject.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      id = R.id.tvSubject;
      TextView tvSubject = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the tree's top view is not a LinearLayout,
      // after both child lookups have passed.
      return new ItemSubjectBinding((LinearLayout) rootView, divider, tvSubject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
