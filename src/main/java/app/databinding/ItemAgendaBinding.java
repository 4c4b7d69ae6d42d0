/*
 * Holds the views of one item_agenda tree, a ConstraintLayout root with a FrameLayout, an
 * ImageView, two TextViews and a plain View, so callers reach them as fields instead of repeated
 * lookups. inflate builds the tree and hands it to bind, and bind also works on a tree inflated
 * elsewhere; the fields are final, so a binding keeps pointing at the tree it was made from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Home list row of a lesson or an event: check icon, title, subtitle and separator.
 */
public final class ItemAgendaBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout checkContainer;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final View separator;

  private ItemAgendaBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout checkContainer,
      @NonNull ImageView icon,
      @NonNull TextView titleView,
      @NonNull TextView subtitleView,
      @NonNull View separator) {
    this.rootView = rootView;
    this.checkContainer = checkContainer;
    this.icon = icon;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.separator = separator;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgendaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is never told to attach, so it returns the new root rather than the parent; the
    // parent still supplies layout params, and adding the view by hand afterwards needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_agenda, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgendaBinding bind(@NonNull View rootView) {
    int id = 0;
    // Each lookup first stores its id, so a break leaves id naming the view that was missing; with
    // both icon and titleView absent only icon is reported, since lookups stop at the first
    // failure.
    missingId: {
      id = R.id.checkContainer;
      FrameLayout checkContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (checkContainer == null) {
        break missingId;
      }
      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      id = R.id.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = R.id.subtitleView;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new ItemAgendaBinding((ConstraintLayout) rootView, checkContainer, icon, titleView, subtitleView, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
