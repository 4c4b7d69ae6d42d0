/*
 * Binds activity_image_metadata: a recycler view, a toolbar and an included empty message block
 * whose own views are bound by EmptyMessageBinding. bind looks up the recycler view, then the
 * include's root, binds that include, then finds the toolbar. Any missing view ends binding with a
 * NullPointerException naming its ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Pictures of an event: the grid, the empty message and the toolbar.
 */
public final class ActivityImageMetadataBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A nested binding rather than a single view; its root and its image, title and description come
   * from EmptyMessageBinding.bind.
   */
  @NonNull
  public final EmptyMessageBinding includedList;

  @NonNull
  public final Toolbar toolbar;

  private ActivityImageMetadataBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView,
      @NonNull EmptyMessageBinding includedList,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.includedList = includedList;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageMetadataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageMetadataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_image_metadata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageMetadataBinding bind(@NonNull View rootView) {
    // The initial zero is always overwritten before any break, so the error path never resolves ID
    // 0.
    int id = 0;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.includedList;
      // Fetched as a plain View because it is handed straight to EmptyMessageBinding.bind, which
      // checks and casts the inner views itself.
      View includedListView = ViewBindings.findChildViewById(rootView, id);
      if (includedListView == null) {
        break missingId;
      }
      // Throws its own NullPointerException if the included layout lacks its image, title or
      // description; in that case the toolbar is never checked and the message names the inner
      // view.
      EmptyMessageBinding includedList = EmptyMessageBinding.bind(includedListView);
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every reference is non-null here; the cast fails with ClassCastException if the layout
      // root is not a FrameLayout.
      return new ActivityImageMetadataBinding((FrameLayout) rootView, recyclerView, includedList, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
