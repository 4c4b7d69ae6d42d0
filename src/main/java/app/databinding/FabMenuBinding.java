/*
 * Binds the fab_menu tree: five ExtendedFloatingActionButtons and a FloatingActionMenu under a
 * FrameLayout root. The one-argument inflate delegates with a null parent and no attaching. The
 * three-argument form inflates, optionally attaches, and hands the root to bind. bind resolves the
 * six children in a fixed order inside a labeled block and, on the first null, exits to a throw
 * naming that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import zalbevik.android.gradehelper.R;

/**
 * Binds fab_menu, the add menu included by relative_include_view: the menu and its five buttons.
 */
public final class FabMenuBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addExamButton;

  @NonNull
  public final ExtendedFloatingActionButton addGradeButton;

  @NonNull
  public final ExtendedFloatingActionButton addHomeworkButton;

  @NonNull
  public final ExtendedFloatingActionButton addReminderButton;

  @NonNull
  public final ExtendedFloatingActionButton addSubjectButton;

  /**
   * Typed as the com.github.clans.fab FloatingActionMenu. If the view with this id is another
   * class, bind fails with ClassCastException at the lookup assignment.
   */
  @NonNull
  public final FloatingActionMenu fabMenu;

  private FabMenuBinding(@NonNull FrameLayout rootView,
      @NonNull ExtendedFloatingActionButton addExamButton,
      @NonNull ExtendedFloatingActionButton addGradeButton,
      @NonNull ExtendedFloatingActionButton addHomeworkButton,
      @NonNull ExtendedFloatingActionButton addReminderButton,
      @NonNull ExtendedFloatingActionButton addSubjectButton,
      @NonNull FloatingActionMenu fabMenu) {
    this.rootView = rootView;
    this.addExamButton = addExamButton;
    this.addGradeButton = addGradeButton;
    this.addHomeworkButton = addHomeworkButton;
    this.addReminderButton = addReminderButton;
    this.addSubjectButton = addSubjectButton;
    this.fabMenu = fabMenu;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is built without parent layout params and
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FabMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the menu root. addView below does the
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.fab_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabMenuBinding bind(@NonNull View rootView) {
    // No initializer is needed, because id is assigned at the top of the block before any break
    // can read it.
    int id;
    // Required views are checked in this order; the first missing one ends bind.
    missingId: {
      id = R.id.addExamButton;
      ExtendedFloatingActionButton addExamButton = ViewBindings.findChildViewById(rootView, id);
      if (addExamButton == null) {
        break missingId;
      }

      id = R.id.addGradeButton;
      ExtendedFloatingActionButton addGradeButton = ViewBindings.findChildViewById(rootView, id);
      if (addGradeButton == null) {
        break missingId;
      }

      id = R.id.addHomeworkButton;
      ExtendedFloatingActionButton addHomeworkButton = ViewBindings.findChildViewById(rootView, id);
      if (addHomeworkButton == null) {
        break missingId;
      }

      id = R.id.addReminderButton;
      ExtendedFloatingActionButton addReminderButton = ViewBindings.findChildViewById(rootView, id);
      if (addReminderButton == null) {
        break missingId;
      }

      id = R.id.addSubjectButton;
      ExtendedFloatingActionButton addSubjectButton = ViewBindings.findChildViewById(rootView, id);
      if (addSubjectButton == null) {
        break missingId;
      }

      // This is the last required view, so reaching the return means all six were found.
      id = R.id.fabMenu;
      FloatingActionMenu fabMenu = ViewBindings.findChildViewById(rootView, id);
      if (fabMenu == null) {
        break missingId;
      }

      return new FabMenuBinding((FrameLayout) rootView, addExamButton, addGradeButton, addHomeworkButton, addReminderButton, addSubjectButton, fabMenu);
    }
    // Example: if addHomeworkButton is null, the exam and grade lookups passed, id holds
    // R.id.addHomeworkButton, and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
