/*
 * Binds the lesson sheet: a NestedScrollView root holding twelve views. They are a colour card,
 * four icon-and-text pairs for subject, room, teachers and note, a list, and two buttons. inflate
 * builds the layout and calls bind. bind resolves all twelve by id in field order and throws
 * naming the first id it cannot find, so every field is non-null in any binding it returns.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.card.MaterialCardView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Lesson sheet: subject colour and title, room, teachers, note, occurrence list, note and delete buttons.
 */
public final class LessonBottomSheetBinding {
  /**
   * The root is the scroll view itself, so getRoot hands back the view that scrolls the whole
   * sheet.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialCardView containerColor;

  @NonNull
  public final ImageView iconSubject;

  @NonNull
  public final TextView textPrimary;

  @NonNull
  public final ImageView iconRoom;

  @NonNull
  public final TextView textRoom;

  @NonNull
  public final ImageView iconTeacher;

  @NonNull
  public final TextView textTeachers;

  @NonNull
  public final ImageView iconNote;

  @NonNull
  public final TextView textNote;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Declared as plain Button, so any Button subclass with this id binds, MaterialButton included.
   */
  @NonNull
  public final Button buttonRemove;

  @NonNull
  public final Button buttonSave;

  private LessonBottomSheetBinding(@NonNull NestedScrollView rootView, @NonNull MaterialCardView containerColor, @NonNull ImageView iconSubject, @NonNull TextView textPrimary, @NonNull ImageView iconRoom, @NonNull TextView textRoom, @NonNull ImageView iconTeacher, @NonNull TextView textTeachers, @NonNull ImageView iconNote, @NonNull TextView textNote, @NonNull RecyclerView recyclerView, @NonNull Button buttonRemove, @NonNull Button buttonSave) {
    this.rootView = rootView;
    this.containerColor = containerColor;
    this.iconSubject = iconSubject;
    this.textPrimary = textPrimary;
    this.iconRoom = iconRoom;
    this.textRoom = textRoom;
    this.iconTeacher = iconTeacher;
    this.textTeachers = textTeachers;
    this.iconNote = iconNote;
    this.textNote = textNote;
    this.recyclerView = recyclerView;
    this.buttonRemove = buttonRemove;
    this.buttonSave = buttonSave;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LessonBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated against parent for layout params only; it is added only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.lesson_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LessonBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it names the view that was absent.
    int id = 0;
    missingId: {
      id = R.id.containerColor;
      // Each explicit cast throws ClassCastException at once when a view of another class has the
      // id, instead of reporting it as absent; null passes the cast and reaches the check.
      MaterialCardView containerColor = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (containerColor == null) {
        break missingId;
      }
      id = R.id.iconSubject;
      ImageView iconSubject = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconSubject == null) {
        break missingId;
      }
      id = R.id.textPrimary;
      TextView textPrimary = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPrimary == null) {
        break missingId;
      }
      id = R.id.iconRoom;
      ImageView iconRoom = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconRoom == null) {
        break missingId;
      }
      id = R.id.textRoom;
      TextView textRoom = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textRoom == null) {
        break missingId;
      }
      id = R.id.iconTeacher;
      ImageView iconTeacher = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconTeacher == null) {
        break missingId;
      }
      id = R.id.textTeachers;
      TextView textTeachers = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTeachers == null) {
        break missingId;
      }
      id = R.id.iconNote;
      ImageView iconNote = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconNote == null) {
        break missingId;
      }
      id = R.id.textNote;
      TextView textNote = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNote == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.buttonRemove;
      Button buttonRemove = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonRemove == null) {
        break missingId;
      }
      id = R.id.buttonSave;
      Button buttonSave = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }
      // The root cast runs last, so a root that is not a NestedScrollView fails only after every
      // child was found.
      return new LessonBottomSheetBinding((NestedScrollView) rootView, containerColor, iconSubject, textPrimary, iconRoom, textRoom, iconTeacher, textTeachers, iconNote, textNote, recyclerView, buttonRemove, buttonSave);
    }
    // Reached only by a break; getResourceName gives the package:type/name form of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
