/*
 * Binds the holidays screen: a ConstraintLayout root with a toolbar, the holiday list and a
 * floating action button. The one-argument inflate uses no parent and never attaches, for use as a
 * whole content view. The three-argument form inflates, attaches if asked, and then calls bind.
 * bind resolves the three views in order and throws naming the first id it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zalbevik.android.gradehelper.R;

/**
 * Holidays screen: toolbar, the holiday list and the add button.
 */
public final class HolidayManagerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView holidayList;

  @NonNull
  public final FloatingActionButton fab;

  private HolidayManagerBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
      @NonNull RecyclerView holidayList, @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.holidayList = holidayList;
    this.fab = fab;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolidayManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout params from the layout file are not applied. The
    // null never reaches addView, because attachToParent is false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolidayManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.holiday_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolidayManagerBinding bind(@NonNull View rootView) {
    // Set before each required lookup, so the message after the labeled block names the view that
    // stopped bind.
    int id = 0;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.holidayList;
      RecyclerView holidayList = ViewBindings.findChildViewById(rootView, id);
      if (holidayList == null) {
        break missingId;
      }
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }
      // Reached only when toolbar, holidayList and fab were all found; the root cast to
      // ConstraintLayout runs last.
      return new HolidayManagerBinding((ConstraintLayout) rootView, toolbar, holidayList, fab);
    }
    // Runs only after a break; getResourceName turns id into its package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
