/*
 * Binds the date_picker_sheet tree to ten typed child fields plus its FrameLayout root. The
 * one-argument inflate builds the tree with no parent, and the three-argument form can attach it.
 * Both end in bind, which looks up every child in a fixed order and throws on the first absent id.
 * Callers reach every bound view through the public final fields.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * Date sheet: today, tomorrow, next week or a picked date.
 */
public final class DatePickerSheetBinding {
  /**
   * bind casts rootView to FrameLayout only after every child lookup succeeds. A wrong root type
   * therefore surfaces as ClassCastException, not as a missing-id error.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final LinearLayout buttonToday;

  @NonNull
  public final TextView textToday;

  @NonNull
  public final LinearLayout buttonTomorrow;

  @NonNull
  public final TextView textTomorrow;

  @NonNull
  public final LinearLayout buttonNextWeek;

  @NonNull
  public final TextView textNextWeek;

  @NonNull
  public final MaterialButton buttonPickDate;

  private DatePickerSheetBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView card,
      @NonNull LinearLayout container,
      @NonNull TextView textTitle,
      @NonNull LinearLayout buttonToday,
      @NonNull TextView textToday,
      @NonNull LinearLayout buttonTomorrow,
      @NonNull TextView textTomorrow,
      @NonNull LinearLayout buttonNextWeek,
      @NonNull TextView textNextWeek,
      @NonNull MaterialButton buttonPickDate) {
    this.rootView = rootView;
    this.card = card;
    this.container = container;
    this.textTitle = textTitle;
    this.buttonToday = buttonToday;
    this.textToday = textToday;
    this.buttonTomorrow = buttonTomorrow;
    this.textTomorrow = textTomorrow;
    this.buttonNextWeek = buttonNextWeek;
    this.textNextWeek = textNextWeek;
    this.buttonPickDate = buttonPickDate;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root gets no parent-derived layout params. It stays
    // detached until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatePickerSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here even when attaching, so the returned view is the sheet root.
    // addView below then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.date_picker_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerSheetBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, and a break leaves it there, so the throw
    // after the block names that view. For example, if buttonToday is null, the lookups for card,
    // container and textTitle have passed, and id equals R.id.buttonToday.
    int id = 0;
    missingId: {
      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }
      id = R.id.buttonToday;
      LinearLayout buttonToday = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonToday == null) {
        break missingId;
      }
      id = R.id.textToday;
      TextView textToday = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textToday == null) {
        break missingId;
      }
      id = R.id.buttonTomorrow;
      LinearLayout buttonTomorrow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonTomorrow == null) {
        break missingId;
      }
      id = R.id.textTomorrow;
      TextView textTomorrow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTomorrow == null) {
        break missingId;
      }
      id = R.id.buttonNextWeek;
      LinearLayout buttonNextWeek = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonNextWeek == null) {
        break missingId;
      }
      id = R.id.textNextWeek;
      TextView textNextWeek = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNextWeek == null) {
        break missingId;
      }
      id = R.id.buttonPickDate;
      MaterialButton buttonPickDate = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonPickDate == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null, so every field of the new binding is
      // set.
      return new DatePickerSheetBinding((FrameLayout) rootView, card, container, textTitle, buttonToday, textToday, buttonTomorrow, textTomorrow, buttonNextWeek, textNextWeek, buttonPickDate);
    }
    // getResourceName yields a package:type/entry name, such as one ending in id/buttonPickDate,
    // which points straight at the failing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
