/*
 * Gives typed access to the eight views of fragment_notification_settings: two clickable rows with
 * their texts, three switches and a floating button. inflate builds the tree and passes it to
 * bind. bind looks each view up by ID and builds the instance only when all eight exist. Otherwise
 * it throws with the name of the first missing ID. Callers read state from and attach listeners to
 * the public fields, and add getRoot() to the screen.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import zalbevik.android.gradehelper.R;

/**
 * Binds fragment_notification_settings: three switches, the day and time pickers and the next button.
 */
public final class FragmentNotificationSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout daysButton;

  @NonNull
  public final TextView daysText;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final MaterialSwitch firstSwitch;

  @NonNull
  public final MaterialSwitch secondSwitch;

  @NonNull
  public final MaterialSwitch thirdSwitch;

  @NonNull
  public final LinearLayout timesButton;

  @NonNull
  public final TextView timesText;

  /**
   * Parameters follow the order in which bind looks the views up, which is alphabetical by ID. A
   * new view must go in at the matching position in both this signature and the constructor call
   * at the end of bind. Several parameters share a type, so a swap compiles and binds the wrong
   * view.
   */
  private FragmentNotificationSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout daysButton,
      @NonNull TextView daysText,
      @NonNull FloatingActionButton fab,
      @NonNull MaterialSwitch firstSwitch,
      @NonNull MaterialSwitch secondSwitch,
      @NonNull MaterialSwitch thirdSwitch,
      @NonNull LinearLayout timesButton,
      @NonNull TextView timesText) {
    this.rootView = rootView;
    this.daysButton = daysButton;
    this.daysText = daysText;
    this.fab = fab;
    this.firstSwitch = firstSwitch;
    this.secondSwitch = secondSwitch;
    this.thirdSwitch = thirdSwitch;
    this.timesButton = timesButton;
    this.timesText = timesText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from one and is never attached, so the caller
    // must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notification_settings, parent, false);
    // Attachment is done here rather than by the inflater. A null parent with attachToParent true
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Required views are checked in this order; the first missing one ends bind.
    missingId: {
      id = R.id.daysButton;
      LinearLayout daysButton = ViewBindings.findChildViewById(rootView, id);
      if (daysButton == null) {
        break missingId;
      }

      id = R.id.daysText;
      TextView daysText = ViewBindings.findChildViewById(rootView, id);
      if (daysText == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.firstSwitch;
      MaterialSwitch firstSwitch = ViewBindings.findChildViewById(rootView, id);
      if (firstSwitch == null) {
        break missingId;
      }

      id = R.id.secondSwitch;
      MaterialSwitch secondSwitch = ViewBindings.findChildViewById(rootView, id);
      if (secondSwitch == null) {
        break missingId;
      }

      id = R.id.thirdSwitch;
      MaterialSwitch thirdSwitch = ViewBindings.findChildViewById(rootView, id);
      if (thirdSwitch == null) {
        break missingId;
      }

      id = R.id.timesButton;
      LinearLayout timesButton = ViewBindings.findChildViewById(rootView, id);
      if (timesButton == null) {
        break missingId;
      }

      id = R.id.timesText;
      TextView timesText = ViewBindings.findChildViewById(rootView, id);
      if (timesText == null) {
        break missingId;
      }

      // Reached only after all eight lookups return non-null, so no field of the new binding is
      // null.
      return new FragmentNotificationSettingsBinding((ConstraintLayout) rootView, daysButton, daysText, fab, firstSwitch, secondSwitch, thirdSwitch, timesButton, timesText);
    }
    // If only timesText is missing, the first seven checks pass and id holds R.id.timesText. The
    // message then ends with its full resource name in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
