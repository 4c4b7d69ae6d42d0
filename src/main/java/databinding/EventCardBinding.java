/*
 * Binds event_card: twelve views under a ConstraintLayout root. They are an action button with a
 * separate action view, the title, note, subject name, colour icon and date, an important icon,
 * and two icon-and-count pairs for reminders and steps. Only the three-argument inflate exists, so
 * callers always supply a parent argument. bind checks the twelve IDs in declaration order and
 * either returns a binding holding all of them or throws NullPointerException naming the first
 * absent one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Event card of the agenda list: the done/exam button, title, note, subject, date and the reminder and subtask counts.
 */
public final class EventCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionButton;

  /**
   * Typed as plain View, unlike actionButton, so any view class under actionView binds.
   */
  @NonNull
  public final View actionView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView note;

  @NonNull
  public final TextView subjectNameView;

  @NonNull
  public final ImageView colorIcon;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView importantIcon;

  @NonNull
  public final ImageView remindersIcon;

  /**
   * Bound as a TextView; this class writes no count into it, so callers set the text.
   */
  @NonNull
  public final TextView remindersCount;

  @NonNull
  public final ImageView stepsIcon;

  @NonNull
  public final TextView stepsCount;

  /**
   * Private and called only from bind, with arguments in the same order as the lookups there.
   */
  private EventCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionButton,
      @NonNull View actionView,
      @NonNull TextView title,
      @NonNull TextView note,
      @NonNull TextView subjectNameView,
      @NonNull ImageView colorIcon,
      @NonNull TextView date,
      @NonNull ImageView importantIcon,
      @NonNull ImageView remindersIcon,
      @NonNull TextView remindersCount,
      @NonNull ImageView stepsIcon,
      @NonNull TextView stepsCount) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionView = actionView;
    this.title = title;
    this.note = note;
    this.subjectNameView = subjectNameView;
    this.colorIcon = colorIcon;
    this.date = date;
    this.importantIcon = importantIcon;
    this.remindersIcon = remindersIcon;
    this.remindersCount = remindersCount;
    this.stepsIcon = stepsIcon;
    this.stepsCount = stepsCount;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; the root is added below only when attachToParent is true, and
    // that needs a non-null parent.
    View root = inflater.inflate(R.layout.event_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventCardBinding bind(@NonNull View rootView) {
    // The zero is replaced before the first lookup, so it never reaches getResourceName.
    int id = 0;
    missingId: {
      id = R.id.actionButton;
      ImageView actionButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = R.id.actionView;
      View actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }
      // Other layouts also use R.id.title, but the lookup searches only this card's tree, so there
      // is no clash with them.
      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.note;
      TextView note = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }
      id = R.id.subjectNameView;
      TextView subjectNameView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subjectNameView == null) {
        break missingId;
      }
      // The ImageView cast is applied to the lookup result, so a view of another class under
      // colorIcon throws ClassCastException here.
      id = R.id.colorIcon;
      ImageView colorIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (colorIcon == null) {
        break missingId;
      }
      id = R.id.date;
      TextView date = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }
      id = R.id.importantIcon;
      ImageView importantIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (importantIcon == null) {
        break missingId;
      }
      id = R.id.remindersIcon;
      // Each icon is checked before its count; if both reminder views are missing, the message
      // names remindersIcon.
      ImageView remindersIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (remindersIcon == null) {
        break missingId;
      }
      id = R.id.remindersCount;
      TextView remindersCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (remindersCount == null) {
        break missingId;
      }
      id = R.id.stepsIcon;
      ImageView stepsIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (stepsIcon == null) {
        break missingId;
      }
      // Last required view; passing this check means every field below is non-null.
      id = R.id.stepsCount;
      TextView stepsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stepsCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the card's root is not a ConstraintLayout.
      return new EventCardBinding((ConstraintLayout) rootView, actionButton, actionView, title, note, subjectNameView, colorIcon, date, importantIcon, remindersIcon, remindersCount, stepsIcon, stepsCount);
    }
    // Example: a layout without stepsCount leaves id at that ID, and the message ends with
    // id/stepsCount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
