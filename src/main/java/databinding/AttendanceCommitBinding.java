/*
 * Binds attendance_commit: thirteen views under a FrameLayout root. They are a scroll view with a
 * separate shadow view, three rows each with a value text and an error text (typeLayout with the
 * category texts, then date, then time), an excused switch and a note input. inflate builds the
 * tree and passes it to bind, which checks each ID in declaration order and builds the binding
 * only when all are present. The binding holds references only; filling the texts and showing
 * errors is left to its callers.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.materialswitch.MaterialSwitch;
import zalbevik.android.gradehelper.R;

/**
 * The attendance editor (CommitEntryFragment): category, date and time rows with their errors, excused switch and note.
 */
public final class AttendanceCommitBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Typed as plain View, so any view class under attendance_scroll_shadow is accepted.
   */
  @NonNull
  public final View scrollShadow;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final TextView categoryText;

  /**
   * Bound as an ordinary TextView; this class sets neither its text nor its visibility.
   */
  @NonNull
  public final TextView categoryError;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView dateError;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView timeError;

  @NonNull
  public final MaterialSwitch excusedSwitch;

  /**
   * Bound by its base class, so a subclass of EditText in the layout also fits.
   */
  @NonNull
  public final EditText noteInput;

  /**
   * The argument order matches the lookup order in bind, the only caller.
   */
  private AttendanceCommitBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView scrollView, @NonNull View scrollShadow, @NonNull LinearLayout typeLayout, @NonNull TextView categoryText, @NonNull TextView categoryError, @NonNull LinearLayout dateLayout, @NonNull TextView dateText, @NonNull TextView dateError, @NonNull LinearLayout timeLayout, @NonNull TextView timeText, @NonNull TextView timeError, @NonNull MaterialSwitch excusedSwitch, @NonNull EditText noteInput) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.scrollShadow = scrollShadow;
    this.typeLayout = typeLayout;
    this.categoryText = categoryText;
    this.categoryError = categoryError;
    this.dateLayout = dateLayout;
    this.dateText = dateText;
    this.dateError = dateError;
    this.timeLayout = timeLayout;
    this.timeText = timeText;
    this.timeError = timeError;
    this.excusedSwitch = excusedSwitch;
    this.noteInput = noteInput;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttendanceCommitBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttendanceCommitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach; a null parent with attachToParent true throws on addView
    // below.
    View root = inflater.inflate(R.layout.attendance_commit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttendanceCommitBinding bind(@NonNull View rootView) {
    // No initial value is needed, because each break follows an assignment to id.
    int id;
    missingId: {
      // The IDs carry an attendance_ prefix that the fields drop, so renaming an ID in the layout
      // means changing it here as well.
      id = R.id.attendance_scroll;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.attendance_scroll_shadow;
      View scrollShadow = ViewBindings.findChildViewById(rootView, id);
      if (scrollShadow == null) {
        break missingId;
      }
      id = R.id.attendance_type_layout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }
      id = R.id.attendance_category_text;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }
      // The error views are required too; a layout without them cannot be bound.
      id = R.id.attendance_category_error;
      TextView categoryError = ViewBindings.findChildViewById(rootView, id);
      if (categoryError == null) {
        break missingId;
      }
      id = R.id.attendance_date_layout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }
      id = R.id.attendance_date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }
      id = R.id.attendance_date_error;
      TextView dateError = ViewBindings.findChildViewById(rootView, id);
      if (dateError == null) {
        break missingId;
      }
      id = R.id.attendance_time_layout;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }
      id = R.id.attendance_time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }
      // Last of the three error texts; the same rule applies to the date and category ones above.
      id = R.id.attendance_time_error;
      TextView timeError = ViewBindings.findChildViewById(rootView, id);
      if (timeError == null) {
        break missingId;
      }
      id = R.id.attendance_excused_switch;
      MaterialSwitch excusedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (excusedSwitch == null) {
        break missingId;
      }
      id = R.id.attendance_note_input;
      EditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }
      // Only reached when all thirteen lookups succeeded; the cast needs a FrameLayout root.
      return new AttendanceCommitBinding((FrameLayout) rootView, scrollView, scrollShadow, typeLayout, categoryText, categoryError, dateLayout, dateText, dateError, timeLayout, timeText, timeError, excusedSwitch, noteInput);
    }
    // Example: with no attendance_time_error in the layout, id holds that ID here and the message
    // ends with id/attendance_time_error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
