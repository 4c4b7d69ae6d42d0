/*
 * Gives typed access to the root FrameLayout and the single RecyclerView of the
 * lesson_occurrence_commit layout. inflate builds the layout and hands its root to bind; bind
 * casts the root and the constructor looks the list up through find, failing if it is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * The lesson editor's occurrence list (LessonOccurrenceCommitFragment, layout lesson_occurrence_commit).
 */
public final class LessonOccurrenceCommitBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private LessonOccurrenceCommitBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.recyclerView = find(rootView, R.id.lesson_occurrence_recycler_view);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it;
   * otherwise parent only informs the root's layout params.
   */
  @NonNull
  public static LessonOccurrenceCommitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.lesson_occurrence_commit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LessonOccurrenceCommitBinding bind(@NonNull View rootView) {
    return new LessonOccurrenceCommitBinding((FrameLayout) rootView);
  }

  /**
   * Turns a null lookup into a NullPointerException that names the missing resource, so a layout
   * without the list id fails when the binding is built.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
