/*
 * Binds the two_text layout's LinearLayout root to its title and count TextViews. bind looks them
 * up in order inside the labelled block missingId. A failed lookup breaks out of the block with id
 * still holding the id just searched, and the code after the block turns that id into the
 * NullPointerException message. Reaching the return inside the block means both views were found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Date header of the agenda list with its days-left badge.
 */
public final class TwoTextBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView count;

  private TwoTextBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull TextView count) {
    this.rootView = rootView;
    this.title = title;
    this.count = count;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.two_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoTextBinding bind(@NonNull View rootView) {
    // Starts at 0 only so it is definitely assigned. Every path that leaves the block by break has
    // already set it to a real id.
    int id = 0;
    missingId: {
      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.count;
      TextView count = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      return new TwoTextBinding((LinearLayout) rootView, title, count);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
