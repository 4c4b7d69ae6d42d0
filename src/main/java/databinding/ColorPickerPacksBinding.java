/*
 * Binds color_picker_packs: a FrameLayout root with one RecyclerView under the ID
 * color_packs_list. bind builds the binding when the list is found and otherwise throws
 * NullPointerException with that ID's resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import zalbevik.android.gradehelper.R;

/**
 * The colour packs page of the colour picker (ColorPickerPacksFragment): the list of packs.
 */
public final class ColorPickerPacksBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The field name recyclerView differs from its layout ID color_packs_list; bind maps one to the
   * other.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ColorPickerPacksBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerPacksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerPacksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is added to parent below only when asked, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.color_picker_packs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerPacksBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.color_packs_list;
      // Searches only below the root, so a layout whose root itself carried this ID would fail
      // here.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ColorPickerPacksBinding((FrameLayout) rootView, recyclerView);
    }
    // Only the one ID can be missing, so the message always names color_packs_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
