/*
 * Binds a pack card: a content LinearLayout with title, subtitle, a Button and an indicator, all
 * under a FrameLayout root. The one-argument inflate builds a detached card, and the
 * three-argument form can attach it. Both end in bind, which checks the five children in order and
 * constructs the binding only when every one is present.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import zalbevik.android.gradehelper.R;

/**
 * A locked (premium, unpaid) colour pack in the packs page (ColorPickerPacksFragment): name, colour count, unlock button.
 */
public final class PackCardBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout card;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final Button button;

  @NonNull
  public final View indicator;

  private PackCardBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout card, @NonNull TextView title, @NonNull TextView subtitle, @NonNull Button button, @NonNull View indicator) {
    this.rootView = rootView;
    this.card = card;
    this.title = title;
    this.subtitle = subtitle;
    this.button = button;
    this.indicator = indicator;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build LayoutParams from, so the root's
   * layout_ attributes do not take effect until a caller adds the card to a container with its own
   * params.
   */
  @NonNull
  public static PackCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static PackCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.pack_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id has no initializer; Java's definite-assignment rule accepts this because every path into
   * the throw passes an assignment first. For example, if the button is missing, id is
   * pack_card_button and the message names it.
   */
  @NonNull
  public static PackCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pack_card_content;
      LinearLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.pack_card_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.pack_card_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      id = R.id.pack_card_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }
      id = R.id.pack_card_indicator;
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }
      // card holds the view found under pack_card_content, not the root; the root stays reachable
      // only through getRoot.
      return new PackCardBinding((FrameLayout) rootView, card, title, subtitle, button, indicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
