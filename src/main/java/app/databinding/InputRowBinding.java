package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.R;

/**
 * Gives typed access to an edit text, an inner layout and an image inside the input_row layout,
 * whose root is a ConstraintLayout. inflate creates the tree, adds it to the parent only when
 * asked and calls bind. bind finds the three children by IDs that differ from the field names and
 * throws, naming the first missing ID, if any one is absent.
 */
public final class InputRowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the view found under the editText ID; the constructor's editText parameter is stored
   * here.
   */
  @NonNull
  public final EditText etTitle;

  /**
   * Found under the rowLayout ID.
   */
  @NonNull
  public final ConstraintLayout innerLayout;

  /**
   * Found under the rowImageView ID.
   */
  @NonNull
  public final ImageView imageView;

  private InputRowBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editText,
      @NonNull ConstraintLayout innerLayout, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.etTitle = editText;
    this.innerLayout = innerLayout;
    this.imageView = imageView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent means the root gets no parent layout parameters; either way, attachment
    // happens only in the addView call below.
    View root = inflater.inflate(R.layout.input_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputRowBinding bind(@NonNull View rootView) {
    int id;
    // The image is looked up first, then the edit text, then the inner layout, and id follows each
    // step. If rowLayout alone is missing, the first two succeed and the message names rowLayout.
    missingId: {
      id = R.id.rowImageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.rowLayout;
      ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      // Arguments follow constructor order, so the edit text comes before the inner layout and
      // image even though it was looked up second.
      return new InputRowBinding((ConstraintLayout) rootView, editText, innerLayout, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
