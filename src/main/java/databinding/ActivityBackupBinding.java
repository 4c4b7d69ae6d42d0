/*
 * Gives typed fields for the views of the backup screen's layout, so callers need no lookups.
 * inflate loads R.layout.activity_backup and hands the root to bind. bind looks up each required
 * child by id and builds the binding only when every one is found. A missing view ends bind with a
 * NullPointerException that names the resource id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import zalbevik.android.gradehelper.R;

/**
 * Backup screen: toolbar, sign-in state, the backup, restore, older backups and sign-out buttons.
 */
public final class ActivityBackupBinding {
  /**
   * The root is read through getRoot. bind casts it to LinearLayout, so a layout with another root
   * type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar appBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvLoginFailure;

  @NonNull
  public final TextView tvBackupStatus;

  @NonNull
  public final Button btnLogIn;

  @NonNull
  public final Button btnLogInDescription;

  @NonNull
  public final LinearLayout signedInContent;

  @NonNull
  public final TextView tvLastBackup;

  @NonNull
  public final Button btnBackup;

  @NonNull
  public final Button btnRestore;

  @NonNull
  public final Button btnOtherBackups;

  @NonNull
  public final Button btnLogOut;

  /**
   * The constructor is private, so instances come only from bind, after all twelve views have been
   * found.
   */
  private ActivityBackupBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialToolbar appBar,
      @NonNull NestedScrollView scrollView,
      @NonNull TextView tvLoginFailure,
      @NonNull TextView tvBackupStatus,
      @NonNull Button btnLogIn,
      @NonNull Button btnLogInDescription,
      @NonNull LinearLayout signedInContent,
      @NonNull TextView tvLastBackup,
      @NonNull Button btnBackup,
      @NonNull Button btnRestore,
      @NonNull Button btnOtherBackups,
      @NonNull Button btnLogOut) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.scrollView = scrollView;
    this.tvLoginFailure = tvLoginFailure;
    this.tvBackupStatus = tvBackupStatus;
    this.btnLogIn = btnLogIn;
    this.btnLogInDescription = btnLogInDescription;
    this.signedInContent = signedInContent;
    this.tvLastBackup = tvLastBackup;
    this.btnBackup = btnBackup;
    this.btnRestore = btnRestore;
    this.btnOtherBackups = btnOtherBackups;
    this.btnLogOut = btnLogOut;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the layout root's layout_ attributes have no parent to
    // resolve against. Callers that need them should pass a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToRoot false, and the view is added afterwards. That way root is
    // the layout's own view, never the parent, and bind searches the right tree. With
    // attachToParent true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackupBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names exactly the view that was
    // missing.
    int id;
    // Each break in this labeled block jumps past the return to the throw below. The binding is
    // built only when all twelve lookups succeed.
    missingId: {
      id = R.id.app_bar;
      // findChildViewById searches rootView's descendants and does not check the view class. A
      // view of another class under this id fails with ClassCastException when it is assigned.
      MaterialToolbar appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.tv_login_failure;
      TextView tvLoginFailure = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginFailure == null) {
        break missingId;
      }
      id = R.id.tv_backup_status;
      TextView tvBackupStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupStatus == null) {
        break missingId;
      }
      id = R.id.btn_log_in;
      Button btnLogIn = ViewBindings.findChildViewById(rootView, id);
      if (btnLogIn == null) {
        break missingId;
      }
      id = R.id.btn_log_in_description;
      Button btnLogInDescription = ViewBindings.findChildViewById(rootView, id);
      if (btnLogInDescription == null) {
        break missingId;
      }
      id = R.id.signed_in_content;
      LinearLayout signedInContent = ViewBindings.findChildViewById(rootView, id);
      if (signedInContent == null) {
        break missingId;
      }
      id = R.id.tv_last_backup;
      TextView tvLastBackup = ViewBindings.findChildViewById(rootView, id);
      if (tvLastBackup == null) {
        break missingId;
      }
      id = R.id.btn_backup;
      Button btnBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnBackup == null) {
        break missingId;
      }
      id = R.id.btn_restore;
      Button btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }
      id = R.id.btn_other_backups;
      Button btnOtherBackups = ViewBindings.findChildViewById(rootView, id);
      if (btnOtherBackups == null) {
        break missingId;
      }
      id = R.id.btn_log_out;
      Button btnLogOut = ViewBindings.findChildViewById(rootView, id);
      if (btnLogOut == null) {
        break missingId;
      }
      // The arguments follow the constructor's parameter order, so reordering either one must be
      // mirrored in the other.
      return new ActivityBackupBinding((LinearLayout) rootView, appBar, scrollView, tvLoginFailure, tvBackupStatus, btnLogIn, btnLogInDescription, signedInContent, tvLastBackup, btnBackup, btnRestore, btnOtherBackups, btnLogOut);
    }
    // getResourceName returns the package:type/entry form, so a missing restore button is reported
    // as ending in id/btn_restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
