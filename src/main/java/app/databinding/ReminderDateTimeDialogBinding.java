/*
 * Binds the reminder_date_time_dialog layout: a card holding a content column with four option
 * rows, three of them paired with a TextView for their label. bind looks up nine views in a fixed
 * order and passes them all to the private constructor, which only stores them. A missing id stops
 * the lookup at that point and throws NullPointerException naming it, so a returned binding never
 * has a null field. The root is cast to FrameLayout, which the layout's top element must be.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * Reminder time choices: later today, tomorrow, next week or a picked time.
 */
public final class ReminderDateTimeDialogBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * The option rows are LinearLayouts and their labels are separate TextViews. customTimeOption
   * has no matching text field in this binding.
   */
  @NonNull
  public final LinearLayout laterTodayOption;

  @NonNull
  public final TextView laterTodayText;

  @NonNull
  public final LinearLayout tomorrowOption;

  @NonNull
  public final TextView tomorrowText;

  @NonNull
  public final LinearLayout nextWeekOption;

  @NonNull
  public final TextView nextWeekText;

  /**
   * The only option without a label field; any text inside it is not reachable through this
   * binding.
   */
  @NonNull
  public final LinearLayout customTimeOption;

  private ReminderDateTimeDialogBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView card,
      @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout laterTodayOption,
      @NonNull TextView laterTodayText,
      @NonNull LinearLayout tomorrowOption,
      @NonNull TextView tomorrowText,
      @NonNull LinearLayout nextWeekOption,
      @NonNull TextView nextWeekText,
      @NonNull LinearLayout customTimeOption) {
    this.rootView = rootView;
    this.card = card;
    this.contentLayout = contentLayout;
    this.laterTodayOption = laterTodayOption;
    this.laterTodayText = laterTodayText;
    this.tomorrowOption = tomorrowOption;
    this.tomorrowText = tomorrowText;
    this.nextWeekOption = nextWeekOption;
    this.nextWeekText = nextWeekText;
    this.customTimeOption = customTimeOption;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderDateTimeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderDateTimeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToParent false lets the root take layout parameters suited to that
    // parent; addView then attaches it. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.reminder_date_time_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderDateTimeDialogBinding bind(@NonNull View rootView) {
    // The order of the lookups below decides which id an error reports. If both card and
    // tomorrowText are missing, only card is named, because the first break ends the block.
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
      id = R.id.laterTodayOption;
      LinearLayout laterTodayOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (laterTodayOption == null) {
        break missingId;
      }
      id = R.id.laterTodayText;
      TextView laterTodayText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (laterTodayText == null) {
        break missingId;
      }
      id = R.id.tomorrowOption;
      LinearLayout tomorrowOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tomorrowOption == null) {
        break missingId;
      }
      id = R.id.tomorrowText;
      TextView tomorrowText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tomorrowText == null) {
        break missingId;
      }
      id = R.id.nextWeekOption;
      LinearLayout nextWeekOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (nextWeekOption == null) {
        break missingId;
      }
      id = R.id.nextWeekText;
      TextView nextWeekText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nextWeekText == null) {
        break missingId;
      }
      id = R.id.customTimeOption;
      LinearLayout customTimeOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (customTimeOption == null) {
        break missingId;
      }

      // Arguments go to the constructor in its parameter order. Several share the type
      // LinearLayout or TextView, so swapping two of them would compile but bind the wrong views.
      return new ReminderDateTimeDialogBinding((FrameLayout) rootView, card, contentLayout, laterTodayOption, laterTodayText, tomorrowOption, tomorrowText, nextWeekOption, nextWeekText, customTimeOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
