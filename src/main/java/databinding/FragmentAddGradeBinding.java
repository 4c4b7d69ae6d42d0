/*
 * Gives the grade editor code typed access to every view in fragment_add_grade. inflate builds the
 * layout and hands the root to bind, which resolves twenty ids one by one in a fixed order and
 * only then calls the private constructor. If any id is absent, no binding is returned. Instead
 * bind throws a NullPointerException naming the first missing id, so a layout edit that drops or
 * renames one of these views fails on the first bind rather than later.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Grade editor (AddGradeFragment): grade, weight and note fields, subject/term/category/date rows with their error labels.
 */
public final class FragmentAddGradeBinding {
  /**
   * Private; callers reach the root only through getRoot, typed as the LinearLayout that bind
   * casts it to.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so only View methods are available without a cast; the same holds for
   * the other View-typed fields.
   */
  @NonNull
  public final View scrollDivider;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final EditText editGrade;

  @NonNull
  public final View buttonGradingSystem;

  @NonNull
  public final View buttonInfo;

  @NonNull
  public final TextView errorGrade;

  @NonNull
  public final View buttonSubject;

  @NonNull
  public final TextView textSubject;

  @NonNull
  public final TextView errorSubject;

  @NonNull
  public final View buttonTerm;

  @NonNull
  public final TextView textTerm;

  @NonNull
  public final TextView errorTerm;

  @NonNull
  public final View buttonCategory;

  @NonNull
  public final TextView textCategory;

  @NonNull
  public final TextView errorCategory;

  @NonNull
  public final View buttonDate;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView errorDate;

  @NonNull
  public final EditText editWeight;

  @NonNull
  public final EditText editNote;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null.
   * Parameter order must match the argument list in bind. Many neighbours share the type TextView
   * or View, so a swap would still compile and silently bind the wrong views.
   */
  private FragmentAddGradeBinding(@NonNull LinearLayout rootView,
      @NonNull View scrollDivider,
      @NonNull NestedScrollView scrollView,
      @NonNull EditText editGrade,
      @NonNull View buttonGradingSystem,
      @NonNull View buttonInfo,
      @NonNull TextView errorGrade,
      @NonNull View buttonSubject,
      @NonNull TextView textSubject,
      @NonNull TextView errorSubject,
      @NonNull View buttonTerm,
      @NonNull TextView textTerm,
      @NonNull TextView errorTerm,
      @NonNull View buttonCategory,
      @NonNull TextView textCategory,
      @NonNull TextView errorCategory,
      @NonNull View buttonDate,
      @NonNull TextView textDate,
      @NonNull TextView errorDate,
      @NonNull EditText editWeight,
      @NonNull EditText editNote) {
    this.rootView = rootView;
    this.scrollDivider = scrollDivider;
    this.scrollView = scrollView;
    this.editGrade = editGrade;
    this.buttonGradingSystem = buttonGradingSystem;
    this.buttonInfo = buttonInfo;
    this.errorGrade = errorGrade;
    this.buttonSubject = buttonSubject;
    this.textSubject = textSubject;
    this.errorSubject = errorSubject;
    this.buttonTerm = buttonTerm;
    this.textTerm = textTerm;
    this.errorTerm = errorTerm;
    this.buttonCategory = buttonCategory;
    this.textCategory = textCategory;
    this.errorCategory = errorCategory;
    this.buttonDate = buttonDate;
    this.textDate = textDate;
    this.errorDate = errorDate;
    this.editWeight = editWeight;
    this.editNote = editNote;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddGradeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the root carries no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddGradeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's own root, which bind
    // expects. Attaching happens next only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_add_grade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddGradeBinding bind(@NonNull View rootView) {
    // The 0 only satisfies definite assignment; each step overwrites id before the lookup it
    // belongs to.
    int id = 0;
    // A labelled block lets any failed lookup jump with break straight to the error code after it,
    // skipping the remaining lookups and the constructor.
    missingId: {
      id = R.id.scrollDivider;
      // The casts do not change the null checks; the typed casts throw ClassCastException if the
      // view under an id has a different class.
      View scrollDivider = (View) ViewBindings.findChildViewById(rootView, id);
      if (scrollDivider == null) {
        break missingId;
      }
      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.editGrade;
      EditText editGrade = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editGrade == null) {
        break missingId;
      }
      id = R.id.buttonGradingSystem;
      View buttonGradingSystem = (View) ViewBindings.findChildViewById(rootView, id);
      if (buttonGradingSystem == null) {
        break missingId;
      }
      id = R.id.buttonInfo;
      View buttonInfo = (View) ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }
      id = R.id.errorGrade;
      TextView errorGrade = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorGrade == null) {
        break missingId;
      }
      id = R.id.buttonSubject;
      View buttonSubject = (View) ViewBindings.findChildViewById(rootView, id);
      if (buttonSubject == null) {
        break missingId;
      }
      id = R.id.textSubject;
      TextView textSubject = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSubject == null) {
        break missingId;
      }
      id = R.id.errorSubject;
      TextView errorSubject = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorSubject == null) {
        break missingId;
      }
      id = R.id.buttonTerm;
      View buttonTerm = (View) ViewBindings.findChildViewById(rootView, id);
      if (buttonTerm == null) {
        break missingId;
      }
      id = R.id.textTerm;
      TextView textTerm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTerm == null) {
        break missingId;
      }
      id = R.id.errorTerm;
      TextView errorTerm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorTerm == null) {
        break missingId;
      }
      id = R.id.buttonCategory;
      View buttonCategory = (View) ViewBindings.findChildViewById(rootView, id);
      if (buttonCategory == null) {
        break missingId;
      }
      id = R.id.textCategory;
      TextView textCategory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }
      id = R.id.errorCategory;
      TextView errorCategory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorCategory == null) {
        break missingId;
      }
      id = R.id.buttonDate;
      View buttonDate = (View) ViewBindings.findChildViewById(rootView, id);
      if (buttonDate == null) {
        break missingId;
      }
      id = R.id.textDate;
      TextView textDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }
      id = R.id.errorDate;
      TextView errorDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorDate == null) {
        break missingId;
      }
      id = R.id.editWeight;
      EditText editWeight = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editWeight == null) {
        break missingId;
      }
      id = R.id.editNote;
      EditText editNote = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editNote == null) {
        break missingId;
      }

      // Argument order mirrors the constructor's parameter order. The root is cast to
      // LinearLayout, so a layout with another root type fails here with ClassCastException.
      return new FragmentAddGradeBinding((LinearLayout) rootView, scrollDivider, scrollView, editGrade, buttonGradingSystem, buttonInfo, errorGrade, buttonSubject, textSubject, errorSubject, buttonTerm, textTerm, errorTerm, buttonCategory, textCategory, errorCategory, buttonDate, textDate, errorDate, editWeight, editNote);
    }
    // Reached only through a break. For example, if textTerm is missing, id holds R.id.textTerm,
    // the lookups after it never run, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
