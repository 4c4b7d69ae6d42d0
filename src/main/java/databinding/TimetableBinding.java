/*
 * Binds a timetable page: a MyScrollView, the TimetableLayout and fourteen header TextViews, a
 * name and a number for each of seven days, under a LinearLayout root. inflate builds the
 * timetable_page layout and passes the root to bind. bind resolves every view through find before
 * calling the constructor. The constructor receives the headers as one varargs array and spreads
 * them into fields by position, so the order in bind is a contract the constructor depends on.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.graphics.MyScrollView;
import zalbevik.android.gradehelper.view.TimetableLayout;

/**
 * One page of the weekly timetable (presentation.timetable.fragment.TimetableFragment): seven day headers
 * (name and date) above the lesson grid in a scroll view.
 */
public final class TimetableBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyScrollView scrollView;

  @NonNull
  public final TimetableLayout timetableLayout;

  /**
   * Header fields come in pairs for day indices 0 to 6, a name field and a number field for each.
   */
  @NonNull
  public final TextView day0Name;

  @NonNull
  public final TextView day0Number;

  @NonNull
  public final TextView day1Name;

  @NonNull
  public final TextView day1Number;

  @NonNull
  public final TextView day2Name;

  @NonNull
  public final TextView day2Number;

  @NonNull
  public final TextView day3Name;

  @NonNull
  public final TextView day3Number;

  @NonNull
  public final TextView day4Name;

  @NonNull
  public final TextView day4Number;

  @NonNull
  public final TextView day5Name;

  @NonNull
  public final TextView day5Number;

  @NonNull
  public final TextView day6Name;

  @NonNull
  public final TextView day6Number;

  /**
   * The days array must alternate name and number: day k's name sits at index 2k and its number at
   * 2k plus 1. For example, day3Number is days[7]. Fewer than fourteen entries throws
   * ArrayIndexOutOfBoundsException, and any entries beyond fourteen are ignored.
   */
  private TimetableBinding(@NonNull LinearLayout rootView, @NonNull MyScrollView scrollView,
      @NonNull TimetableLayout timetableLayout, @NonNull TextView... days) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.timetableLayout = timetableLayout;
    this.day0Name = days[0];
    this.day0Number = days[1];
    this.day1Name = days[2];
    this.day1Number = days[3];
    this.day2Name = days[4];
    this.day2Number = days[5];
    this.day3Name = days[6];
    this.day3Number = days[7];
    this.day4Name = days[8];
    this.day4Number = days[9];
    this.day5Name = days[10];
    this.day5Number = days[11];
    this.day6Name = days[12];
    this.day6Number = days[13];
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static TimetableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.timetable_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A null result becomes a NullPointerException that names the resource, and T is inferred from
   * each local variable in bind, so a view of the wrong class fails at the assignment.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  /**
   * Every lookup runs before the constructor, so the first missing id throws and nothing is built.
   * The locals are then passed as day0Name, day0Number, day1Name and so on, which is the
   * alternating order the constructor's index mapping expects.
   */
  @NonNull
  public static TimetableBinding bind(@NonNull View rootView) {
    MyScrollView scrollView = find(rootView, R.id.scroll_view);
    TimetableLayout timetableLayout = find(rootView, R.id.timetable_layout);
    TextView day0Name = find(rootView, R.id.day0_name);
    TextView day0Number = find(rootView, R.id.day0_number);
    TextView day1Name = find(rootView, R.id.day1_name);
    TextView day1Number = find(rootView, R.id.day1_number);
    TextView day2Name = find(rootView, R.id.day2_name);
    TextView day2Number = find(rootView, R.id.day2_number);
    TextView day3Name = find(rootView, R.id.day3_name);
    TextView day3Number = find(rootView, R.id.day3_number);
    TextView day4Name = find(rootView, R.id.day4_name);
    TextView day4Number = find(rootView, R.id.day4_number);
    TextView day5Name = find(rootView, R.id.day5_name);
    TextView day5Number = find(rootView, R.id.day5_number);
    TextView day6Name = find(rootView, R.id.day6_name);
    TextView day6Number = find(rootView, R.id.day6_number);
    // Swapping any two arguments here would silently put a header into the wrong field, because
    // the varargs parameter cannot tell names from numbers.
    return new TimetableBinding((LinearLayout) rootView, scrollView, timetableLayout,
        day0Name, day0Number, day1Name, day1Number, day2Name, day2Number, day3Name, day3Number, day4Name, day4Number, day5Name, day5Number, day6Name, day6Number);
  }
}
