/*
 * Binds the timetable_setup layout, whose LinearLayout root doubles as cardBackground and whose
 * one looked-up child is the next MaterialButton. bind finds the button and throws
 * NullPointerException naming next_button if it is absent. Otherwise it passes the cast root and
 * the button to the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import zalbevik.android.gradehelper.R;

/**
 * Timetable setup sheet (presentation.timetable.dialog.TimetableSetupSheet): the steps and the "next" button.
 */
public final class TimetableSetupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardBackground;

  @NonNull
  public final MaterialButton nextButton;

  private TimetableSetupBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton nextButton) {
    this.rootView = rootView;
    // cardBackground is the same object as rootView, not a separate child, so anything done to one
    // is done to the other.
    this.cardBackground = rootView;
    this.nextButton = nextButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimetableSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes only the root's layout parameters; addView below attaches the root and
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.timetable_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimetableSetupBinding bind(@NonNull View rootView) {
    int id = R.id.next_button;
    // The generic lookup assigns straight to MaterialButton; a view of another class with this id
    // throws ClassCastException here.
    MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
    if (nextButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return new TimetableSetupBinding((LinearLayout) rootView, nextButton);
  }
}
