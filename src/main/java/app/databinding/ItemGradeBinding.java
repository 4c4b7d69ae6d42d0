/*
 * Gives typed access to the views of one item_grade tree: an ImageView, four TextViews and a
 * divider View under a LinearLayout root. A caller uses inflate for a new row or bind for a tree
 * it already holds; both end in bind, which either returns a binding with every field set or
 * throws before any binding exists.
 */
package app.databinding;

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
 * Grade row: colour, value, subject, category and date, with a divider before the next subject.
 */
public final class ItemGradeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivColor;

  @NonNull
  public final TextView tvGrade;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final View divider;

  private ItemGradeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivColor,
      @NonNull TextView tvGrade,
      @NonNull TextView tvSubject,
      @NonNull TextView tvCategory,
      @NonNull TextView tvDate,
      @NonNull View divider) {
    this.rootView = rootView;
    this.ivColor = ivColor;
    this.tvGrade = tvGrade;
    this.tvSubject = tvSubject;
    this.tvCategory = tvCategory;
    this.tvDate = tvDate;
    this.divider = divider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGradeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the call returns the row itself, not the
    // parent; the parent is still used for layout params, and the manual addView needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_grade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGradeBinding bind(@NonNull View rootView) {
    int id = 0;
    // Any failed lookup breaks out of the labelled block with id still set to that view's id, so
    // the code after the block reports it. A tree lacking only tvDate passes four lookups, breaks
    // at the fifth, and the message names the tvDate resource.
    missingId: {
      id = R.id.ivColor;
      ImageView ivColor = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivColor == null) {
        break missingId;
      }
      id = R.id.tvGrade;
      TextView tvGrade = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGrade == null) {
        break missingId;
      }
      id = R.id.tvSubject;
      TextView tvSubject = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }
      id = R.id.tvCategory;
      TextView tvCategory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }
      id = R.id.tvDate;
      TextView tvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new ItemGradeBinding((LinearLayout) rootView, ivColor, tvGrade, tvSubject, tvCategory, tvDate, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
