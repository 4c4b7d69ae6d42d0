/*
 * Binds one metadata_bottom_sheet tree: a FrameLayout root holding a LinearLayout, a
 * MaterialCardView, a RecyclerView and a ComposeView. inflate hands the new tree to bind, which
 * resolves the four ids in order and returns a binding only when none is missing, so callers can
 * use the fields without null checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * Attachments sheet: the attachments list and the Compose add buttons in a card.
 */
public final class MetadataBottomSheetBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout sheet;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ComposeView composeView;

  private MetadataBottomSheetBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout sheet,
      @NonNull MaterialCardView cardView,
      @NonNull RecyclerView recyclerView,
      @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.sheet = sheet;
    this.cardView = cardView;
    this.recyclerView = recyclerView;
    this.composeView = composeView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MetadataBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches, so the returned view is the sheet's root; addView then attaches
    // it when asked, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.metadata_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MetadataBottomSheetBinding bind(@NonNull View rootView) {
    int id = 0;
    // Every lookup sets id before it runs, so a break carries that view's id to the message; if
    // only composeView is missing, three lookups pass and the exception names the composeView
    // resource.
    missingId: {
      id = R.id.sheet;
      LinearLayout sheet = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }
      id = R.id.cardView;
      MaterialCardView cardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.composeView;
      // The cast throws ClassCastException when the view under this id is some other class,
      // instead of the missing-view NullPointerException.
      ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      return new MetadataBottomSheetBinding((FrameLayout) rootView, sheet, cardView, recyclerView, composeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
