/*
 * Binds grade_detail, a LinearLayout of text views, grouping rows and two buttons. bind resolves
 * twelve IDs in a fixed order and wraps them with the root, and the first absent ID ends it with a
 * NullPointerException naming that ID. Field names and IDs differ here, so check which ID a field
 * holds before changing which view a caller fills.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import zalbevik.android.gradehelper.R;

/**
 * The grade detail sheet (app.dialog.GradeDetailFragment): value chip, subject, category, date, term, weight, note, edit and delete buttons.
 */
public final class GradeDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds R.id.grade_detail_value.
   */
  @NonNull
  public final TextView textViewPercentage;

  /**
   * Holds R.id.grade_detail_subject.
   */
  @NonNull
  public final TextView textViewName;

  /**
   * Holds R.id.grade_detail_note_layout.
   */
  @NonNull
  public final LinearLayout nameLayout;

  /**
   * Holds R.id.grade_detail_note.
   */
  @NonNull
  public final TextView textViewTitle;

  /**
   * Holds R.id.grade_detail_category_layout.
   */
  @NonNull
  public final LinearLayout statusLayout;

  /**
   * Holds R.id.grade_detail_category.
   */
  @NonNull
  public final TextView textViewNote;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final LinearLayout termLayout;

  @NonNull
  public final TextView textViewTerm;

  /**
   * Holds R.id.grade_detail_weight.
   */
  @NonNull
  public final TextView textViewAverage;

  /**
   * Holds R.id.grade_detail_edit.
   */
  @NonNull
  public final Button buttonSave;

  @NonNull
  public final Button buttonDelete;

  /**
   * Takes the root first, then the views in lookup order. Most share the type TextView or
   * LinearLayout, so a swapped argument compiles and binds the wrong view.
   */
  private GradeDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView textViewPercentage, @NonNull TextView textViewName, @NonNull LinearLayout nameLayout, @NonNull TextView textViewTitle, @NonNull LinearLayout statusLayout, @NonNull TextView textViewNote, @NonNull TextView textViewDate, @NonNull LinearLayout termLayout, @NonNull TextView textViewTerm, @NonNull TextView textViewAverage, @NonNull Button buttonSave, @NonNull Button buttonDelete) {
    this.rootView = rootView;
    this.textViewPercentage = textViewPercentage;
    this.textViewName = textViewName;
    this.nameLayout = nameLayout;
    this.textViewTitle = textViewTitle;
    this.statusLayout = statusLayout;
    this.textViewNote = textViewNote;
    this.textViewDate = textViewDate;
    this.termLayout = termLayout;
    this.textViewTerm = textViewTerm;
    this.textViewAverage = textViewAverage;
    this.buttonSave = buttonSave;
    this.buttonDelete = buttonDelete;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GradeDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.grade_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradeDetailBinding bind(@NonNull View rootView) {
    // No initial value is needed, because every path to the throw below sets id first, which the
    // compiler checks.
    int id;
    missingId: {
      id = R.id.grade_detail_value;
      TextView textViewPercentage = ViewBindings.findChildViewById(rootView, id);
      if (textViewPercentage == null) {
        break missingId;
      }
      id = R.id.grade_detail_subject;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }
      id = R.id.grade_detail_note_layout;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }
      id = R.id.grade_detail_note;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }
      id = R.id.grade_detail_category_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }
      id = R.id.grade_detail_category;
      TextView textViewNote = ViewBindings.findChildViewById(rootView, id);
      if (textViewNote == null) {
        break missingId;
      }
      id = R.id.grade_detail_date;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }
      id = R.id.grade_detail_term_layout;
      LinearLayout termLayout = ViewBindings.findChildViewById(rootView, id);
      if (termLayout == null) {
        break missingId;
      }
      id = R.id.grade_detail_term;
      TextView textViewTerm = ViewBindings.findChildViewById(rootView, id);
      if (textViewTerm == null) {
        break missingId;
      }
      id = R.id.grade_detail_weight;
      TextView textViewAverage = ViewBindings.findChildViewById(rootView, id);
      if (textViewAverage == null) {
        break missingId;
      }
      id = R.id.grade_detail_edit;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }
      id = R.id.grade_detail_delete;
      Button buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }
      // Reached only after all twelve lookups return non-null. A root other than a LinearLayout
      // throws ClassCastException.
      return new GradeDetailBinding((LinearLayout) rootView, textViewPercentage, textViewName, nameLayout, textViewTitle, statusLayout, textViewNote, textViewDate, termLayout, textViewTerm, textViewAverage, buttonSave, buttonDelete);
    }
    // If grade_detail_term is the only ID absent, the first eight checks pass and the message
    // names grade_detail_term.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
