/*
 * Binds the settings layout to four row containers, a clear button, an edit text, two icons, a
 * switch, a scroll view, a footer and several text views, all of them required. bind looks up
 * sixteen ids one by one and throws naming the first one missing, so a layout must contain every
 * one of them for the binding to exist. The field names are not derived from the ids, so the id
 * behind each field has to be read from bind.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.materialswitch.MaterialSwitch;
import zalbevik.android.gradehelper.R;

public final class SettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from id btn_end_date, which must be a ConstraintLayout or the cast in bind fails.
   */
  @NonNull
  public final ConstraintLayout firstRow;

  /**
   * Bound from id btn_name.
   */
  @NonNull
  public final ConstraintLayout secondRow;

  /**
   * Bound from id btn_name_clear, which must be an ImageButton or a subclass of it.
   */
  @NonNull
  public final ImageButton actionButton;

  /**
   * Bound from id holiday_caption.
   */
  @NonNull
  public final TextView captionText;

  /**
   * Bound from id btn_push_schedule.
   */
  @NonNull
  public final ConstraintLayout thirdRow;

  /**
   * Bound from id btn_start_date.
   */
  @NonNull
  public final ConstraintLayout fourthRow;

  /**
   * Bound from id et_name.
   */
  @NonNull
  public final EditText input;

  /**
   * Bound from id holiday_leading_icon.
   */
  @NonNull
  public final ImageView leadingIcon;

  /**
   * Bound from id holiday_trailing_icon.
   */
  @NonNull
  public final ImageView trailingIcon;

  /**
   * Bound from id holiday_footer, the last id checked in bind.
   */
  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Bound from id holiday_footer_text.
   */
  @NonNull
  public final TextView footerText;

  /**
   * Bound from id detail_scroll.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Bound from id switch_push_schedule.
   */
  @NonNull
  public final MaterialSwitch toggleSwitch;

  /**
   * Bound from id holiday_subtitle.
   */
  @NonNull
  public final TextView subtitleText;

  /**
   * Bound from id tv_end_date.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Bound from id tv_start_date.
   */
  @NonNull
  public final TextView valueText;

  /**
   * The parameters follow the field order, not the lookup order in bind, so the call at the end of
   * bind must match this list position by position.
   */
  private SettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout firstRow, @NonNull ConstraintLayout secondRow,
      @NonNull ImageButton actionButton, @NonNull TextView captionText,
      @NonNull ConstraintLayout thirdRow, @NonNull ConstraintLayout fourthRow,
      @NonNull EditText input, @NonNull ImageView leadingIcon, @NonNull ImageView trailingIcon,
      @NonNull LinearLayout footerLayout, @NonNull TextView footerText,
      @NonNull NestedScrollView scrollView, @NonNull MaterialSwitch toggleSwitch,
      @NonNull TextView subtitleText, @NonNull TextView titleText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.actionButton = actionButton;
    this.captionText = captionText;
    this.thirdRow = thirdRow;
    this.fourthRow = fourthRow;
    this.input = input;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.scrollView = scrollView;
    this.toggleSwitch = toggleSwitch;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in this order, which differs from the field order; the first missing id is
      // the one reported, for example btn_name when btn_end_date exists but btn_name does not.
      id = R.id.btn_end_date;
      ConstraintLayout firstRow = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.btn_name;
      ConstraintLayout secondRow = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.btn_name_clear;
      ImageButton actionButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.btn_push_schedule;
      ConstraintLayout thirdRow = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.btn_start_date;
      ConstraintLayout fourthRow = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (fourthRow == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText input = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.holiday_leading_icon;
      ImageView leadingIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = R.id.holiday_trailing_icon;
      ImageView trailingIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      // The scroll view is checked after the rows and icons, so a missing row is reported ahead of
      // a missing scroll view even if the rows sit inside it.
      id = R.id.detail_scroll;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.switch_push_schedule;
      MaterialSwitch toggleSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = R.id.holiday_caption;
      TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.holiday_footer_text;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.holiday_subtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tv_end_date;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_start_date;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The footer container is checked last, after its own text view, so a layout missing both
      // reports holiday_footer_text.
      id = R.id.holiday_footer;
      LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      return new SettingsBinding((ConstraintLayout) rootView, firstRow, secondRow, actionButton,
          captionText, thirdRow, fourthRow, input, leadingIcon, trailingIcon, footerLayout,
          footerText, scrollView, toggleSwitch, subtitleText, titleText, valueText);
    }
    // Only one id can reach here per call, so fixing one missing view may reveal the next missing
    // one on the following run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
