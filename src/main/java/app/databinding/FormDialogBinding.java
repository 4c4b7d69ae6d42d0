/*
 * Gives typed access to the inputs of a form layout whose root is a LinearLayoutCompat: two
 * containers, a text field with its label, two input layouts, two radio buttons and two drop-down
 * text views. There is no inflate method, so the caller inflates the layout itself and passes its
 * root to bind. bind looks up all ten children in a fixed order and returns a binding only when
 * each is found. Otherwise it throws a NullPointerException naming the first ID it could not find.
 */
package app.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import zalbevik.android.gradehelper.R;

public final class FormDialogBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * A LinearLayoutCompat inside the root, not the root itself; getRoot returns the root.
   */
  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final TextInputEditText inputEditText;

  @NonNull
  public final TextView labelView;

  /**
   * A second nested LinearLayoutCompat, looked up after the label and before the input layouts.
   */
  @NonNull
  public final LinearLayoutCompat secondContainer;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final MaterialRadioButton firstRadio;

  @NonNull
  public final MaterialRadioButton secondRadio;

  @NonNull
  public final TextInputLayout secondInputLayout;

  /**
   * The first of two AutoCompleteTextView fields; the two differ only by ID, firstDropdown versus
   * secondDropdown.
   */
  @NonNull
  public final AutoCompleteTextView firstDropdown;

  @NonNull
  public final AutoCompleteTextView secondDropdown;

  private FormDialogBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat container, @NonNull TextInputEditText inputEditText,
      @NonNull TextView labelView, @NonNull LinearLayoutCompat secondContainer,
      @NonNull TextInputLayout inputLayout, @NonNull MaterialRadioButton firstRadio,
      @NonNull MaterialRadioButton secondRadio, @NonNull TextInputLayout secondInputLayout,
      @NonNull AutoCompleteTextView firstDropdown, @NonNull AutoCompleteTextView secondDropdown) {
    this.rootView = rootView;
    this.container = container;
    this.inputEditText = inputEditText;
    this.labelView = labelView;
    this.secondContainer = secondContainer;
    this.inputLayout = inputLayout;
    this.firstRadio = firstRadio;
    this.secondRadio = secondRadio;
    this.secondInputLayout = secondInputLayout;
    this.firstDropdown = firstDropdown;
    this.secondDropdown = secondDropdown;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FormDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each of the ten lookups, so a break leaves it on the first missing
    // child. For example, if firstRadio and secondDropdown are both absent, firstRadio is looked
    // up earlier and is the one named.
    missingId: {
      id = R.id.container;
      LinearLayoutCompat container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.inputEditText;
      TextInputEditText inputEditText = ViewBindings.findChildViewById(rootView, id);
      if (inputEditText == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.secondContainer;
      LinearLayoutCompat secondContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondContainer == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.firstRadio;
      MaterialRadioButton firstRadio = ViewBindings.findChildViewById(rootView, id);
      if (firstRadio == null) {
        break missingId;
      }

      id = R.id.secondRadio;
      MaterialRadioButton secondRadio = ViewBindings.findChildViewById(rootView, id);
      if (secondRadio == null) {
        break missingId;
      }

      id = R.id.secondInputLayout;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.firstDropdown;
      AutoCompleteTextView firstDropdown = ViewBindings.findChildViewById(rootView, id);
      if (firstDropdown == null) {
        break missingId;
      }

      id = R.id.secondDropdown;
      AutoCompleteTextView secondDropdown = ViewBindings.findChildViewById(rootView, id);
      if (secondDropdown == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat; the other arguments follow constructor order, which
      // here matches lookup order.
      return new FormDialogBinding((LinearLayoutCompat) rootView, container, inputEditText,
          labelView, secondContainer, inputLayout, firstRadio, secondRadio, secondInputLayout,
          firstDropdown, secondDropdown);
    }
    // getResourceName gives the full name of the resource for the missing ID, so the message
    // identifies it as a name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
