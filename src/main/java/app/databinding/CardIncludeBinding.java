/*
 * Binds the card_include layout. bind finds the card and the included event card view by id, then
 * wraps the included view in an EventCardBinding, so that its views are reached through main. A
 * missing card or included view ends binding with an exception that names the id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import databinding.EventCardBinding;
import zalbevik.android.gradehelper.R;

/**
 * Agenda row in a card: the event card inside a MaterialCardView.
 */
public final class CardIncludeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final EventCardBinding main;

  private CardIncludeBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView card,
      @NonNull EventCardBinding main) {
    this.rootView = rootView;
    this.card = card;
    this.main = main;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardIncludeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so that the layout's own root is returned. The root is added to the
    // parent by hand when asked.
    View root = inflater.inflate(R.layout.card_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardIncludeBinding bind(@NonNull View rootView) {
    int id = 0;
    missingId: {
      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      id = R.id.main;
      // The included layout is looked up as a plain View because its own child views are bound by
      // EventCardBinding, not here.
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      // This runs only after both lookups succeed. Whatever EventCardBinding.bind requires of the
      // included view applies here as well.
      EventCardBinding main = EventCardBinding.bind(mainView);

      return new CardIncludeBinding((FrameLayout) rootView, card, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
