/*
 * Gives typed access to the button, label and icon of the action_item layout, whose root is a
 * RelativeLayout. inflate builds the view tree from that layout, optionally adds it to a parent,
 * and passes the root to bind. bind looks up each child by ID and either returns a binding holding
 * all three or throws, naming the first ID it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.R;

public final class ActionItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton button;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView icon;

  private ActionItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton button,
      @NonNull TextView label, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.button = button;
    this.label = label;
    this.icon = icon;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the parent supply layout parameters
    // without adding the view; adding happens on the next line only when the caller asks for it.
    View root = inflater.inflate(R.layout.action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the last lookup, so breaking out of this block leaves it on the
    // missing view; for example, if only the icon is absent, id is R.id.icon when the error is
    // built.
    missingId: {
      id = R.id.button;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // label is found under the textView ID.
      id = R.id.textView;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new ActionItemBinding((RelativeLayout) rootView, button, label, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
