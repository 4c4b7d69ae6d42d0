/*
 * Binds the reminder_settings layout: a card with a content column, a start row holding an
 * ImageView, a duration row with its TextView, and a ProgressBar. bind looks up seven views in
 * order, and the constructor stores them in final fields. There is no single-argument inflate, so
 * callers always pass a parent (or null) and the attach flag. The root is cast to FrameLayout, and
 * a missing id throws NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * Reminder settings sheet: the reminder time row and the agenda notification row.
 */
public final class ReminderSettingsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout startRow;

  /**
   * btnStart is an ImageView and btnDuration a LinearLayout row; the declared types are what bind
   * casts to.
   */
  @NonNull
  public final ImageView btnStart;

  @NonNull
  public final LinearLayout btnDuration;

  @NonNull
  public final TextView durationText;

  /**
   * The ProgressBar is held alongside the rows. This binding only exposes it; showing or hiding it
   * is left to the caller.
   */
  @NonNull
  public final ProgressBar progress;

  private ReminderSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView card,
      @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout startRow,
      @NonNull ImageView btnStart,
      @NonNull LinearLayout btnDuration,
      @NonNull TextView durationText,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.card = card;
    this.contentLayout = contentLayout;
    this.startRow = startRow;
    this.btnStart = btnStart;
    this.btnDuration = btnDuration;
    this.durationText = durationText;
    this.progress = progress;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root's layout parameters come from parent if one is given. Attaching happens only
    // through addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.reminder_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderSettingsBinding bind(@NonNull View rootView) {
    // id always names the lookup in progress. For example, if durationText is missing after five
    // successful lookups, id is R.id.durationText when the block is left.
    int id = 0;
    missingId: {
      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      id = R.id.startRow;
      LinearLayout startRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (startRow == null) {
        break missingId;
      }
      id = R.id.btnStart;
      ImageView btnStart = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }
      id = R.id.btnDuration;
      LinearLayout btnDuration = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnDuration == null) {
        break missingId;
      }
      id = R.id.durationText;
      TextView durationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root cast needs a FrameLayout at the top of the layout.
      return new ReminderSettingsBinding((FrameLayout) rootView, card, contentLayout, startRow, btnStart, btnDuration, durationText, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
