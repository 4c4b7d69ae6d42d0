/*
 * Binds one holiday row: a LinearLayout holding the name and dates texts and an action button.
 * inflate builds the row and passes it to bind, which finds the three views by id in that order
 * and stores them. If any is absent, bind throws an exception naming the first id it could not
 * find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * A holiday row: name, dates and its delete action.
 */
public final class HolidayItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView dates;

  @NonNull
  public final ImageButton action;

  private HolidayItemBinding(@NonNull LinearLayout rootView, @NonNull TextView name,
      @NonNull TextView dates, @NonNull ImageButton action) {
    this.rootView = rootView;
    this.name = name;
    this.dates = dates;
    this.action = action;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolidayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the row its layout params; the row is added to parent only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.holiday_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolidayItemBinding bind(@NonNull View rootView) {
    // Set before each lookup, so the throw after the labeled block names the view that was not
    // found.
    int id = 0;
    // Each failed null check breaks out to the throw; the return inside the block runs only when
    // all three views were found.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }
      id = R.id.dates;
      TextView dates = ViewBindings.findChildViewById(rootView, id);
      if (dates == null) {
        break missingId;
      }
      id = R.id.action;
      ImageButton action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }
      // The cast to LinearLayout comes after the lookups, so a root of the wrong class fails only
      // once every child exists.
      return new HolidayItemBinding((LinearLayout) rootView, name, dates, action);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
