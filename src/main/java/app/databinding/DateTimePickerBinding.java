/*
 * Binds the date_time_picker tree to nine typed children and its ConstraintLayout root. inflate
 * builds the tree, optionally adds it to a parent, and passes it to bind. bind resolves the
 * children in a fixed order and either returns a fully populated binding or throws, naming the
 * first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zalbevik.android.gradehelper.R;

/**
 * Reminder time sheet: the date and time rows and the save button.
 */
public final class DateTimePickerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView card;

  /**
   * Lookups search the subtree below the root, not only its direct children. The scroll view and
   * the click areas can therefore sit at any depth in the layout without a change here.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout dateClickArea;

  @NonNull
  public final ImageView btnDate;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final LinearLayout timeClickArea;

  @NonNull
  public final ImageView btnTime;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final FloatingActionButton fab;

  private DateTimePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView card,
      @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout dateClickArea,
      @NonNull ImageView btnDate,
      @NonNull TextView textDate,
      @NonNull LinearLayout timeClickArea,
      @NonNull ImageView btnTime,
      @NonNull TextView textTime,
      @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.card = card;
    this.scrollView = scrollView;
    this.dateClickArea = dateClickArea;
    this.btnDate = btnDate;
    this.textDate = textDate;
    this.timeClickArea = timeClickArea;
    this.btnTime = btnTime;
    this.textTime = textTime;
    this.fab = fab;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself, which bind needs. A true
    // attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateTimePickerBinding bind(@NonNull View rootView) {
    // The labeled block acts as a single error exit: each failed lookup breaks out with id still
    // set to the view it was seeking.
    int id = 0;
    missingId: {
      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.dateClickArea;
      LinearLayout dateClickArea = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dateClickArea == null) {
        break missingId;
      }
      id = R.id.btnDate;
      ImageView btnDate = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnDate == null) {
        break missingId;
      }
      id = R.id.textDate;
      TextView textDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }
      id = R.id.timeClickArea;
      LinearLayout timeClickArea = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (timeClickArea == null) {
        break missingId;
      }
      id = R.id.btnTime;
      ImageView btnTime = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnTime == null) {
        break missingId;
      }
      id = R.id.textTime;
      TextView textTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }
      // This is the last lookup. If only the fab is absent, eight lookups succeed first and the
      // message names R.id.fab.
      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a ConstraintLayout, and only after
      // all nine children are found.
      return new DateTimePickerBinding((ConstraintLayout) rootView, card, scrollView, dateClickArea, btnDate, textDate, timeClickArea, btnTime, textTime, fab);
    }
    // Runs only after a break, since the block's only normal exit is the return above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
