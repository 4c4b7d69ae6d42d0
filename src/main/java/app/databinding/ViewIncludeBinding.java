/*
 * Binds the view_include layout, whose FrameLayout root wraps one child with id main. bind finds
 * that child and hands it to EventCardBinding.bind, so main gives typed access to the card's
 * views. A missing main throws a NullPointerException naming the id, by the same labelled-block
 * pattern as the other bindings.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import databinding.EventCardBinding;
import zalbevik.android.gradehelper.R;

/**
 * Agenda row without a card: the event card laid straight on the list.
 */
public final class ViewIncludeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EventCardBinding main;

  private ViewIncludeBinding(@NonNull FrameLayout rootView,
      @NonNull EventCardBinding main) {
    this.rootView = rootView;
    this.main = main;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIncludeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIncludeBinding bind(@NonNull View rootView) {
    int id = 0;
    missingId: {
      id = R.id.main;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      // The view found under id main becomes the root given to EventCardBinding.bind. This binding
      // adds no checks of its own on the card's contents.
      EventCardBinding main = EventCardBinding.bind(mainView);

      return new ViewIncludeBinding((FrameLayout) rootView, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
