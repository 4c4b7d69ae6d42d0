/*
 * Binds fragment_lesson_occurrence_repeat by looking up every view inside the private constructor
 * through the find helper, instead of collecting them in bind first. bind only casts the root and
 * calls the constructor. The lookups therefore run in field assignment order, and the first
 * missing id throws from find, so callers never hold a half-built binding. Each field's type comes
 * from find's generic result, inferred from the field it is assigned to.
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

/**
 * The occurrence sheet's repeat choices (LessonOccurrenceRepeatFragment, layout fragment_lesson_occurrence_repeat): each option with its check mark.
 */
public final class FragmentLessonOccurrenceRepeatBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View btnBack;

  @NonNull
  public final TextView tvTimetable;

  @NonNull
  public final View btnDefault;

  @NonNull
  public final View imgDefault;

  @NonNull
  public final TextView tvDefault;

  @NonNull
  public final View btnNever;

  @NonNull
  public final View imgNever;

  @NonNull
  public final View btnEveryDay;

  @NonNull
  public final View imgEveryDay;

  @NonNull
  public final TextView tvEveryDay;

  @NonNull
  public final View btnEveryWeek;

  @NonNull
  public final View imgEveryWeek;

  @NonNull
  public final TextView tvEveryWeek;

  @NonNull
  public final View btnEveryTwoWeeks;

  @NonNull
  public final View imgEveryTwoWeeks;

  @NonNull
  public final TextView tvEveryTwoWeeks;

  @NonNull
  public final View btnEveryMonth;

  @NonNull
  public final View imgEveryMonth;

  @NonNull
  public final TextView tvEveryMonth;

  @NonNull
  public final View btnEveryYear;

  @NonNull
  public final View imgEveryYear;

  @NonNull
  public final View btnCustom;

  @NonNull
  public final View imgCustom;

  /**
   * Every field is assigned through find, which throws on a missing view, so a constructed object
   * has no null field. The ids carry an occurrence_repeat_ prefix that the field names drop.
   */
  private FragmentLessonOccurrenceRepeatBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.btnBack = find(rootView, R.id.occurrence_repeat_btn_back);
    this.tvTimetable = find(rootView, R.id.occurrence_repeat_tv_timetable);
    this.btnDefault = find(rootView, R.id.occurrence_repeat_btn_default);
    this.imgDefault = find(rootView, R.id.occurrence_repeat_img_default);
    this.tvDefault = find(rootView, R.id.occurrence_repeat_tv_default);
    this.btnNever = find(rootView, R.id.occurrence_repeat_btn_never);
    this.imgNever = find(rootView, R.id.occurrence_repeat_img_never);
    this.btnEveryDay = find(rootView, R.id.occurrence_repeat_btn_every_day);
    this.imgEveryDay = find(rootView, R.id.occurrence_repeat_img_every_day);
    this.tvEveryDay = find(rootView, R.id.occurrence_repeat_tv_every_day);
    this.btnEveryWeek = find(rootView, R.id.occurrence_repeat_btn_every_week);
    this.imgEveryWeek = find(rootView, R.id.occurrence_repeat_img_every_week);
    this.tvEveryWeek = find(rootView, R.id.occurrence_repeat_tv_every_week);
    this.btnEveryTwoWeeks = find(rootView, R.id.occurrence_repeat_btn_every_two_weeks);
    this.imgEveryTwoWeeks = find(rootView, R.id.occurrence_repeat_img_every_two_weeks);
    this.tvEveryTwoWeeks = find(rootView, R.id.occurrence_repeat_tv_every_two_weeks);
    this.btnEveryMonth = find(rootView, R.id.occurrence_repeat_btn_every_month);
    this.imgEveryMonth = find(rootView, R.id.occurrence_repeat_img_every_month);
    this.tvEveryMonth = find(rootView, R.id.occurrence_repeat_tv_every_month);
    this.btnEveryYear = find(rootView, R.id.occurrence_repeat_btn_every_year);
    this.imgEveryYear = find(rootView, R.id.occurrence_repeat_img_every_year);
    this.btnCustom = find(rootView, R.id.occurrence_repeat_btn_custom);
    this.imgCustom = find(rootView, R.id.occurrence_repeat_img_custom);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLessonOccurrenceRepeatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so bind gets the layout's own root. attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_lesson_occurrence_repeat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLessonOccurrenceRepeatBinding bind(@NonNull View rootView) {
    // A root that is not a LinearLayout throws ClassCastException here, before any lookup runs.
    return new FragmentLessonOccurrenceRepeatBinding((LinearLayout) rootView);
  }

  /**
   * T is erased to View, so a wrong view class is not caught inside find. It surfaces as
   * ClassCastException where the result is stored in a TextView field.
   */
  private static <T extends View> T find(View rootView, int id) {
    // Yields null when no view under rootView carries the id; that null becomes the exception
    // below.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The message carries the id's package:type/entry resource name, for example naming
      // occurrence_repeat_btn_custom if that view is absent.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
