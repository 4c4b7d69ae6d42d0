/*
 * Binds the commit_sheet layout. bind looks up the toolbar, the bottom bar and the delete,
 * archive, share and commit buttons by id, in that order, and the constructor stores them in
 * public fields. A view missing from the layout ends binding with an exception that names the
 * first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Body of the editor sheet: toolbar, the editor fragment and the delete/archive/share/save bar.
 */
public final class CommitSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayoutCompat bottomAppBar;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageButton archiveButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final Button commitButton;

  private CommitSheetBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar,
      @NonNull LinearLayoutCompat bottomAppBar,
      @NonNull ImageButton deleteButton,
      @NonNull ImageButton archiveButton,
      @NonNull ImageButton shareButton,
      @NonNull Button commitButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.bottomAppBar = bottomAppBar;
    this.deleteButton = deleteButton;
    this.archiveButton = archiveButton;
    this.shareButton = shareButton;
    this.commitButton = commitButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommitSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so that the layout's own root is returned, with the parent used only for
    // layout parameters. The root is added to the parent by hand when asked.
    View root = inflater.inflate(R.layout.commit_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommitSheetBinding bind(@NonNull View rootView) {
    // The initial 0 is always overwritten before any break, so the message never names id 0.
    int id = 0;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The four buttons below are searched from the root, not from this bar, so their lookups
      // work wherever they sit under the root.
      id = R.id.bottomAppBar;
      LinearLayoutCompat bottomAppBar = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }
      id = R.id.deleteButton;
      ImageButton deleteButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.archiveButton;
      ImageButton archiveButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (archiveButton == null) {
        break missingId;
      }
      id = R.id.shareButton;
      ImageButton shareButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }
      id = R.id.commitButton;
      // The commit button is a Button rather than an ImageButton like the other three, so it can
      // show a text label.
      Button commitButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (commitButton == null) {
        break missingId;
      }

      // Reached only when all six views were found. The root must be a LinearLayout for this cast.
      return new CommitSheetBinding((LinearLayout) rootView, toolbar, bottomAppBar, deleteButton, archiveButton, shareButton, commitButton);
    }
    // For example, if the share button is absent, the first four lookups succeed, id is
    // R.id.shareButton at the break, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
