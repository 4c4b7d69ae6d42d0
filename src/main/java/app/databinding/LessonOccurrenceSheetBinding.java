/*
 * Binds one lesson_occurrence_sheet tree, a ConstraintLayout root holding a FrameLayout and a
 * FloatingActionButton, from inflate or from an existing tree passed to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zalbevik.android.gradehelper.R;

/**
 * Lesson repeats sheet: a content panel over a scrim, with the add button.
 */
public final class LessonOccurrenceSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final FloatingActionButton fab;

  private LessonOccurrenceSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout content,
      @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.content = content;
    this.fab = fab;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LessonOccurrenceSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The tree is inflated unattached so the call returns its root; the optional parent gives
    // layout params and, when attachToParent is true, must be non-null for addView.
    View root = inflater.inflate(R.layout.lesson_occurrence_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LessonOccurrenceSheetBinding bind(@NonNull View rootView) {
    int id = 0;
    // content is checked before fab, so a tree missing both reports R.id.content; the binding is
    // built only when both lookups succeed.
    missingId: {
      id = R.id.content;
      FrameLayout content = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // If the top view is not a ConstraintLayout this cast throws ClassCastException even though
      // both children were found.
      return new LessonOccurrenceSheetBinding((ConstraintLayout) rootView, content, fab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
