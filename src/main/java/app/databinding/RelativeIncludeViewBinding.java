/*
 * Wraps the relative_include_view layout, exposing the footer view and the included block. The
 * included block is bound through FabMenuBinding.bind into its own nested binding. inflate builds
 * the tree and hands it to bind. bind checks footerView and then includedBlock, and throws for the
 * first one absent, so a returned binding never has a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import zalbevik.android.gradehelper.R;

/**
 * Binds relative_include_view: the scrim shown while the add menu is open and the included menu.
 */
public final class RelativeIncludeViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View footerView;

  @NonNull
  public final FabMenuBinding includedBlock;

  private RelativeIncludeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull View footerView,
      @NonNull FabMenuBinding includedBlock) {
    this.rootView = rootView;
    this.footerView = footerView;
    this.includedBlock = includedBlock;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeIncludeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeIncludeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView keeps layout parameters made
    // for the parent on the root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.relative_include_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeIncludeViewBinding bind(@NonNull View rootView) {
    int id;
    // Required views are checked in this order; the first missing one ends bind.
    missingId: {
      id = R.id.footerView;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.includedBlock;
      View includedBlockView = ViewBindings.findChildViewById(rootView, id);
      if (includedBlockView == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates unchanged from this call.
      FabMenuBinding includedBlock = FabMenuBinding.bind(includedBlockView);

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new RelativeIncludeViewBinding((RelativeLayout) rootView, footerView, includedBlock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
