/*
 * Binds the overdue header row to its three children, control, title and count, under a
 * LinearLayout root. inflate builds the row and passes the root to bind. bind checks each child in
 * a fixed order and calls the constructor only once all are found, so a returned binding never
 * holds a null field.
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
 * Overdue header of the agenda list: the expand arrow, the title and the count badge.
 */
public final class OverdueHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView control;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView count;

  private OverdueHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView control,
      @NonNull TextView title,
      @NonNull TextView count) {
    this.rootView = rootView;
    this.control = control;
    this.title = title;
    this.count = count;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true the root is added through parent.addView, so parent must then be
   * non-null.
   */
  @NonNull
  public static OverdueHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.overdue_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id tracks the current lookup, and a miss breaks out to the throw. For example, if control and
   * title exist but count does not, the message names R.id.count. The explicit casts mean a
   * control that is not an ImageView throws ClassCastException rather than reporting it as
   * missing.
   */
  @NonNull
  public static OverdueHeaderBinding bind(@NonNull View rootView) {
    int id = 0;
    missingId: {
      id = R.id.control;
      ImageView control = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.count;
      TextView count = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      return new OverdueHeaderBinding((LinearLayout) rootView, control, title, count);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
