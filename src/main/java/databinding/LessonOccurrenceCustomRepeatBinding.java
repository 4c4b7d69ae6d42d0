/*
 * Binds the custom repeat page: a back control plus an embedded form whose widgets are held by a
 * nested LessonOccurrenceCustomRepeatContentBinding. Resolution runs on two levels: find locates
 * the form's root by custom_repeat_content within this page, then the nested bind resolves the
 * form's own widgets below that root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * The occurrence sheet's custom repeat page (LessonOccurrenceCustomRepeatFragment, layout lesson_occurrence_custom_repeat).
 */
public final class LessonOccurrenceCustomRepeatBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View btnBack;

  /**
   * The nested binding's getRoot is the very view found under custom_repeat_content, so that view
   * must be a LinearLayout or the nested bind throws ClassCastException.
   */
  @NonNull
  public final LessonOccurrenceCustomRepeatContentBinding content;

  private LessonOccurrenceCustomRepeatBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.btnBack = find(rootView, R.id.custom_repeat_btn_back);
    // btnBack is resolved first, so a page missing both views reports custom_repeat_btn_back.
    this.content = LessonOccurrenceCustomRepeatContentBinding.bind(find(rootView, R.id.custom_repeat_content));
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static LessonOccurrenceCustomRepeatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.lesson_occurrence_custom_repeat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LessonOccurrenceCustomRepeatBinding bind(@NonNull View rootView) {
    return new LessonOccurrenceCustomRepeatBinding((LinearLayout) rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
