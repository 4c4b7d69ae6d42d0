/*
 * Binds the term_item row: index, title and subtitle TextViews, a remove ImageButton and a
 * divider, under a ConstraintLayout root. inflate builds the row, and bind looks the five views up
 * in a fixed order and hands them to the private constructor. The first missing id ends the lookup
 * with a NullPointerException that carries its resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Term row with its number, name, dates and remove button.
 */
public final class TermItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textIndex;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final ImageButton buttonRemove;

  /**
   * The divider is a plain View; only its presence is checked, not its class.
   */
  @NonNull
  public final View divider;

  private TermItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textIndex,
      @NonNull TextView textTitle,
      @NonNull TextView textSubtitle,
      @NonNull ImageButton buttonRemove,
      @NonNull View divider) {
    this.rootView = rootView;
    this.textIndex = textIndex;
    this.textTitle = textTitle;
    this.textSubtitle = textSubtitle;
    this.buttonRemove = buttonRemove;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TermItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToParent false lets the row get layout parameters from it. addView
    // then attaches the row only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.term_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TermItemBinding bind(@NonNull View rootView) {
    // The lookup order is textIndex, textTitle, textSubtitle, buttonRemove, divider. If the last
    // two are both missing, only buttonRemove is reported.
    int id = 0;
    missingId: {
      id = R.id.textIndex;
      TextView textIndex = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textIndex == null) {
        break missingId;
      }
      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }
      id = R.id.textSubtitle;
      TextView textSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }
      id = R.id.buttonRemove;
      ImageButton buttonRemove = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonRemove == null) {
        break missingId;
      }
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root cast needs a ConstraintLayout at the top of the layout.
      return new TermItemBinding((ConstraintLayout) rootView, textIndex, textTitle, textSubtitle, buttonRemove, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
