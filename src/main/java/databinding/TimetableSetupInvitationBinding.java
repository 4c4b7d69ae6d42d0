/*
 * Wraps the invitation step's inflated layout, a FrameLayout root holding one ComposeView found by
 * its ID. inflate builds the view tree and passes it to bind. bind looks the ComposeView up
 * through find and keeps both in a new binding, so it also works on a root inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Setup wizard, invitation step (TimetableSetupInvitationFragment).
 */
public final class TimetableSetupInvitationBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeView;

  private TimetableSetupInvitationBinding(@NonNull FrameLayout rootView, ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimetableSetupInvitationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only to supply layout params, with attaching left off. When attaching
    // is asked for, the view is added afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.timetable_setup_invitation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException that names the ID's resource instead of returning null, so
   * composeView is never null.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @NonNull
  public static TimetableSetupInvitationBinding bind(@NonNull View rootView) {
    ComposeView composeView = find(rootView, R.id.compose_view);
    // The root must be a FrameLayout; any other view type fails this cast.
    return new TimetableSetupInvitationBinding((FrameLayout) rootView, composeView);
  }
}
