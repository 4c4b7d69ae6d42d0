/*
 * Holds direct references to every widget of the lesson_general_commit layout so callers reach
 * them without repeated lookups. A caller either calls inflate, which builds the layout and passes
 * its root to bind, or calls bind on a root that already exists. bind only wraps the root; the
 * private constructor then resolves each public widget field through find. Every field is final
 * and set once, so one binding belongs to one inflated tree, and construction fails as a whole if
 * any widget is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * The lesson editor's first page (LessonGeneralCommitFragment): subject or name, colour, repeat, day, week or date,
 * start and end time, occurrences, room, teachers and note (layout lesson_general_commit).
 */
public final class LessonGeneralCommitBinding {
  /**
   * The root passed to bind, kept private and exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final View focusHolder;

  @NonNull
  public final LinearLayout btSubject;

  /**
   * Declared as a CompoundButton, so whatever view carries lesson_switch_subject must be a
   * CompoundButton or a subclass, or the assignment in the constructor throws ClassCastException.
   */
  @NonNull
  public final CompoundButton switchSubject;

  @NonNull
  public final TextView tvSubject;

  /**
   * EditText fields such as this one, etRoom and etNote need views of that class under their ids,
   * for the same reason.
   */
  @NonNull
  public final EditText etName;

  @NonNull
  public final View subjectChevron;

  @NonNull
  public final TextView subjectColorHint;

  @NonNull
  public final TextView subjectError;

  @NonNull
  public final View btnAddFromExisting;

  @NonNull
  public final View btnColor;

  @NonNull
  public final View btnColorInner;

  @NonNull
  public final View colorIndicator;

  @NonNull
  public final View btnRepeat;

  @NonNull
  public final TextView tvRepeat;

  @NonNull
  public final LinearLayout singleOccurrenceGroup;

  @NonNull
  public final View btDay;

  @NonNull
  public final View btnWeekday;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final View btnWeek;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final View btnDate;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final View btTime;

  @NonNull
  public final View btnStartTime;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final View btnEndTime;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView timeError;

  @NonNull
  public final View btAddMultiple;

  @NonNull
  public final View btOccurrences;

  @NonNull
  public final TextView tvOccurrencesCount;

  @NonNull
  public final TextView tvOccurrences;

  @NonNull
  public final TextView occurrencesError;

  @NonNull
  public final View btnRoom;

  @NonNull
  public final EditText etRoom;

  @NonNull
  public final View btnTeachers;

  @NonNull
  public final TextView tvTeachers;

  @NonNull
  public final View cvNote;

  @NonNull
  public final EditText etNote;

  @NonNull
  public final TextView optionalHint;

  @NonNull
  public final TextView footerHint;

  /**
   * Lookups run in field order and the first missing id throws, so the widgets after it are never
   * searched and no half-filled binding is returned.
   */
  private LessonGeneralCommitBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // find is generic, and its T is inferred from the field being assigned, so the cast to
    // NestedScrollView, LinearLayout or TextView happens at each assignment.
    this.scrollView = find(rootView, R.id.lesson_scroll_view);
    this.focusHolder = find(rootView, R.id.lesson_focus_holder);
    this.btSubject = find(rootView, R.id.lesson_bt_subject);
    this.switchSubject = find(rootView, R.id.lesson_switch_subject);
    this.tvSubject = find(rootView, R.id.lesson_tv_subject);
    this.etName = find(rootView, R.id.lesson_et_name);
    this.subjectChevron = find(rootView, R.id.lesson_subject_chevron);
    this.subjectColorHint = find(rootView, R.id.lesson_subject_color_hint);
    this.subjectError = find(rootView, R.id.lesson_subject_error);
    this.btnAddFromExisting = find(rootView, R.id.lesson_btn_add_from_existing);
    this.btnColor = find(rootView, R.id.lesson_btn_color);
    this.btnColorInner = find(rootView, R.id.lesson_btn_color_inner);
    this.colorIndicator = find(rootView, R.id.lesson_color_indicator);
    this.btnRepeat = find(rootView, R.id.lesson_btn_repeat);
    this.tvRepeat = find(rootView, R.id.lesson_tv_repeat);
    this.singleOccurrenceGroup = find(rootView, R.id.lesson_single_occurrence_group);
    this.btDay = find(rootView, R.id.lesson_bt_day);
    this.btnWeekday = find(rootView, R.id.lesson_btn_weekday);
    this.tvDay = find(rootView, R.id.lesson_tv_day);
    this.btnWeek = find(rootView, R.id.lesson_btn_week);
    this.tvWeek = find(rootView, R.id.lesson_tv_week);
    this.btnDate = find(rootView, R.id.lesson_btn_date);
    this.tvDate = find(rootView, R.id.lesson_tv_date);
    this.btTime = find(rootView, R.id.lesson_bt_time);
    this.btnStartTime = find(rootView, R.id.lesson_btn_start_time);
    this.tvStartTime = find(rootView, R.id.lesson_tv_start_time);
    this.btnEndTime = find(rootView, R.id.lesson_btn_end_time);
    this.tvEndTime = find(rootView, R.id.lesson_tv_end_time);
    this.timeError = find(rootView, R.id.lesson_time_error);
    this.btAddMultiple = find(rootView, R.id.lesson_bt_add_multiple);
    this.btOccurrences = find(rootView, R.id.lesson_bt_occurrences);
    this.tvOccurrencesCount = find(rootView, R.id.lesson_tv_occurrences_count);
    this.tvOccurrences = find(rootView, R.id.lesson_tv_occurrences);
    this.occurrencesError = find(rootView, R.id.lesson_occurrences_error);
    this.btnRoom = find(rootView, R.id.lesson_btn_room);
    this.etRoom = find(rootView, R.id.lesson_et_room);
    this.btnTeachers = find(rootView, R.id.lesson_btn_teachers);
    this.tvTeachers = find(rootView, R.id.lesson_tv_teachers);
    this.cvNote = find(rootView, R.id.lesson_cv_note);
    this.etNote = find(rootView, R.id.lesson_et_note);
    this.optionalHint = find(rootView, R.id.lesson_optional_hint);
    this.footerHint = find(rootView, R.id.lesson_footer_hint);
  }

  /**
   * Returns the same FrameLayout on every call; it is the view a host attaches or hands back as
   * its content.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent is passed to the inflater with attachToRoot false, so it only shapes the root's layout
   * params; when attachToParent is true the root is added with addView, so parent must then be
   * non-null or a NullPointerException follows.
   */
  @NonNull
  public static LessonGeneralCommitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.lesson_general_commit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does no inflation and checks nothing itself; a root that is not a FrameLayout throws
   * ClassCastException here, and the widget checks happen in the constructor.
   */
  @NonNull
  public static LessonGeneralCommitBinding bind(@NonNull View rootView) {
    return new LessonGeneralCommitBinding((FrameLayout) rootView);
  }

  /**
   * findChildViewById searches below rootView; a null result becomes a NullPointerException whose
   * message carries the full resource name from getResourceName, so a layout that lacks an id
   * fails at bind time rather than at first use.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
