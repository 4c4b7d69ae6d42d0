/*
 * Binds fragment_attendance into typed fields. bind resolves the scroll view, its inner column,
 * the absence header and the list in that order. It then turns the emptyState view into a nested
 * EmptyMessageBinding, so the empty message's own views are reached through that object. Only the
 * three-argument inflate exists, so callers without a parent pass null and false.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.view.AbsenceHeader;

/**
 * Attendance screen: a scrolling column with the absence header and the records, and an empty
 * message.
 */
public final class FragmentAttendanceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AbsenceHeader absenceHeader;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A binding, not a view. It is built inside bind from the emptyState view, after that view has
   * been found.
   */
  @NonNull
  public final EmptyMessageBinding emptyState;

  private FragmentAttendanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout container,
      @NonNull AbsenceHeader absenceHeader, @NonNull RecyclerView recyclerView,
      @NonNull EmptyMessageBinding emptyState) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.container = container;
    this.absenceHeader = absenceHeader;
    this.recyclerView = recyclerView;
    this.emptyState = emptyState;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttendanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_attendance, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAttendanceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.absenceHeader;
      AbsenceHeader absenceHeader = ViewBindings.findChildViewById(rootView, id);
      if (absenceHeader == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.emptyState;
      // Looked up as a plain View because it is only handed to EmptyMessageBinding.bind below.
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // EmptyMessageBinding.bind runs only after all five lookups succeed; any exception it throws
      // passes straight out of this method.
      return new FragmentAttendanceBinding((ConstraintLayout) rootView, scrollView, container,
          absenceHeader, recyclerView, EmptyMessageBinding.bind(emptyState));
    }
    // Reached only by break; id then holds the first id, in the order above, that had no view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
