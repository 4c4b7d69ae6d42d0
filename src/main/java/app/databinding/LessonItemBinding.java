/*
 * Binds one lesson_item tree: a FrameLayout root containing a MaterialCardView, three TextViews,
 * and a LinearLayout with an ImageView. inflate creates the tree and passes it to bind, which
 * resolves the six ids in a fixed order and only then builds the binding, so a caller gets either
 * all views or a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * Lesson card of the home list: subject, time and room.
 */
public final class LessonItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final LinearLayout layoutLocation;

  @NonNull
  public final ImageView imageLocation;

  @NonNull
  public final TextView textLocation;

  private LessonItemBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView card,
      @NonNull TextView textTitle,
      @NonNull TextView textTime,
      @NonNull LinearLayout layoutLocation,
      @NonNull ImageView imageLocation,
      @NonNull TextView textLocation) {
    this.rootView = rootView;
    this.card = card;
    this.textTitle = textTitle;
    this.textTime = textTime;
    this.layoutLocation = layoutLocation;
    this.imageLocation = imageLocation;
    this.textLocation = textLocation;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LessonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false is passed so the inflater returns the item's root, not the parent; attaching is then
    // done with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.lesson_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LessonItemBinding bind(@NonNull View rootView) {
    int id = 0;
    // id is overwritten before each lookup and the block is left by break on the first null, so
    // the code after it reads the id of the failing view; a tree without layoutLocation stops at
    // the fourth lookup, leaving imageLocation and textLocation unchecked.
    missingId: {
      id = R.id.card;
      // A view of another class under this id makes the cast throw ClassCastException rather than
      // the missing-view exception.
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }
      id = R.id.textTime;
      TextView textTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }
      id = R.id.layoutLocation;
      LinearLayout layoutLocation = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutLocation == null) {
        break missingId;
      }
      id = R.id.imageLocation;
      ImageView imageLocation = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageLocation == null) {
        break missingId;
      }
      id = R.id.textLocation;
      TextView textLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textLocation == null) {
        break missingId;
      }

      return new LessonItemBinding((FrameLayout) rootView, card, textTitle, textTime, layoutLocation, imageLocation, textLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
