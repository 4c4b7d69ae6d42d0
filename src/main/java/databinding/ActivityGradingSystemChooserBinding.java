/*
 * Binds the grading system chooser layout. inflate builds the tree from
 * activity_grading_system_chooser, and bind collects the toolbar, the scroll view and the recycler
 * view, stopping at the first one it cannot find. The three views and the RelativeLayout root are
 * fixed at construction and read through public fields and getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import zalbevik.android.gradehelper.R;

/**
 * Grading system chooser: a toolbar over a scrolling list of the grading systems.
 */
public final class ActivityGradingSystemChooserBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private ActivityGradingSystemChooserBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialToolbar toolbar, @NonNull NestedScrollView scrollView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.scrollView = scrollView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGradingSystemChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGradingSystemChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the root is added to parent below only on request, and a
    // null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.activity_grading_system_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGradingSystemChooserBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the code after the labeled block can report which view was
    // absent.
    int id;
    missingId: {
      id = R.id.toolbar;
      // The generic lookup takes its type from the variable, so a view of another class under this
      // ID throws ClassCastException here instead of giving null.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      return new ActivityGradingSystemChooserBinding((RelativeLayout) rootView, toolbar,
          scrollView, recyclerView);
    }
    // Reached only through a break; rootView supplies the Resources that turn the ID into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
