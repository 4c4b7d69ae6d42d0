/*
 * Holds an input row's clear button, inner container, edit field and error text under a
 * ConstraintLayout root. bind resolves the four children in that order, stopping at the first
 * absent one and throwing with its id. inflate creates the row from a numeric layout id and
 * delegates to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class InputRowBinding2 {
  
  public final ImageButton clearButton;
  
  /**
   * inputContainer is a ConstraintLayout nested inside the root. Both are ConstraintLayouts, but
   * only the root is returned by getRoot.
   */
  public final ConstraintLayout inputContainer;
  
  public final EditText inputField;
  
  public final TextView errorText;
  
  private final ConstraintLayout root;
  
  private InputRowBinding2(ConstraintLayout root, ImageButton clearButton, ConstraintLayout inputContainer, EditText inputField, TextView errorText) {
    this.root = root;
    this.clearButton = clearButton;
    this.inputContainer = inputContainer;
    this.inputField = inputField;
    this.errorText = errorText;
  }
  
  public static InputRowBinding2 bind(View rootView) {
    // i moves to each id before its lookup. For example, if the clear button and container are
    // found but input_row_field is missing, the message names input_row_field and the error text
    // is never looked up.
    int i = R.id.input_row_clear;
    ImageButton imageButton = (ImageButton)ViewBindings.findChildViewById(rootView, R.id.input_row_clear);
    if (imageButton != null) {
      i = R.id.input_row_container;
      ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.input_row_container);
      if (constraintLayout != null) {
        i = R.id.input_row_field;
        EditText editText = (EditText)ViewBindings.findChildViewById(rootView, R.id.input_row_field);
        if (editText != null) {
          i = R.id.input_row_error;
          TextView textView = (TextView)ViewBindings.findChildViewById(rootView, R.id.input_row_error);
          if (textView != null)
            return new InputRowBinding2((ConstraintLayout)rootView, imageButton, constraintLayout, editText, textView); 
        } 
      } 
    } 
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static InputRowBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added only if attachToParent is true, which needs a non-null
    // parent.
    View view = inflater.inflate(2131559199, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
