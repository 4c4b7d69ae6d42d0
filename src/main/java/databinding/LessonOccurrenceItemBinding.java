/*
 * Binds one occurrence row: the title and time texts and a divider under a LinearLayout root.
 * inflate builds the row and hands its root to bind, which looks each child up in turn inside a
 * labelled block and, on the first miss, leaves the block to throw. The constructor only stores
 * the views already checked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * One occurrence row of the lesson sheet.
 */
public final class LessonOccurrenceItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final View divider;

  private LessonOccurrenceItemBinding(@NonNull LinearLayout rootView, @NonNull TextView textTitle, @NonNull TextView textTime, @NonNull View divider) {
    this.rootView = rootView;
    this.textTitle = textTitle;
    this.textTime = textTime;
    this.divider = divider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because the root is added with addView.
   */
  @NonNull
  public static LessonOccurrenceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.lesson_occurrence_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id always holds the lookup in progress, and break missingId skips the return and jumps to the
   * throw. For example, if textTitle is found but textTime is not, id is R.id.textTime at the
   * break, so the message names textTime. The initial 0 is always overwritten before any break can
   * happen.
   */
  @NonNull
  public static LessonOccurrenceItemBinding bind(@NonNull View rootView) {
    int id = 0;
    missingId: {
      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }
      id = R.id.textTime;
      TextView textTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }
      id = R.id.divider;
      View divider = (View) ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      return new LessonOccurrenceItemBinding((LinearLayout) rootView, textTitle, textTime, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
