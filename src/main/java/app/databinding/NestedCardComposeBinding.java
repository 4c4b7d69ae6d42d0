/*
 * Binds one nested_card_compose tree: a FrameLayout root with a NestedScrollView, a LinearLayout,
 * a MaterialCardView and a ComposeView. Whether made by inflate or handed to bind, the tree is
 * checked for all four ids before the binding exists, so a returned binding never holds a null
 * field.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * Bottom sheet whose body is a Compose view in a card, in a scroll view.
 */
public final class NestedCardComposeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ComposeView composeView;

  private NestedCardComposeBinding(@NonNull FrameLayout rootView,
      @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout content,
      @NonNull MaterialCardView card,
      @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.content = content;
    this.card = card;
    this.composeView = composeView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NestedCardComposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, so the call yields the new root instead of the parent; the parent only
    // provides layout params unless attachToParent is true, and then it must be non-null.
    View root = inflater.inflate(R.layout.nested_card_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NestedCardComposeBinding bind(@NonNull View rootView) {
    int id = 0;
    // Lookups go scrollView, content, card, composeView; the first that returns null breaks out
    // with id still holding its id, which the code after the block turns into a resource name.
    missingId: {
      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.content;
      LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.composeView;
      ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the top view of the tree is not a FrameLayout.
      return new NestedCardComposeBinding((FrameLayout) rootView, scrollView, content, card, composeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
