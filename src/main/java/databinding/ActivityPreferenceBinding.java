/*
 * Binds activity_preference, whose FrameLayout root holds a toolbar and a second FrameLayout. bind
 * checks the inner frame first, then the toolbar, and builds the binding only when both exist.
 * Otherwise it throws NullPointerException with the missing view's resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import zalbevik.android.gradehelper.R;

/**
 * Preference page host: a toolbar over the frame that holds the page's fragment.
 */
public final class ActivityPreferenceBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Separate from rootView: it is found by ID below the root, so it is a nested frame and never
   * the root itself.
   */
  @NonNull
  public final FrameLayout settingsFrameLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind with both views already checked.
   */
  private ActivityPreferenceBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingsFrameLayout, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.settingsFrameLayout = settingsFrameLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; the root is added below only when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferenceBinding bind(@NonNull View rootView) {
    // Needs no initial value, because every break comes after an assignment.
    int id;
    missingId: {
      id = R.id.settings_frameLayout;
      FrameLayout settingsFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsFrameLayout == null) {
        break missingId;
      }
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The root cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new ActivityPreferenceBinding((FrameLayout) rootView, settingsFrameLayout, toolbar);
    }
    // Example: without a settings_frameLayout in the layout, id still holds that ID and the
    // message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
