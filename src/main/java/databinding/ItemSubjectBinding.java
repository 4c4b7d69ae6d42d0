/*
 * Binds a subject row: a FrameLayout root with an inner LinearLayout, cl, holding the colour view,
 * the title and the menu button. The one-argument inflate uses no parent; the other inflates
 * against parent, attaches if asked, and then calls bind. bind looks up cl, vRowColor, tvRowTitle
 * and ibRowMenu in that order. It throws an exception naming the first one it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * A subject row of the subject picker (SubjectListDialogs): colour dot, name, menu button.
 */
public final class ItemSubjectBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cl;

  /**
   * Typed as a plain View, so a view of any class with this id binds here.
   */
  @NonNull
  public final View vRowColor;

  @NonNull
  public final TextView tvRowTitle;

  @NonNull
  public final ImageButton ibRowMenu;

  private ItemSubjectBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout cl,
      @NonNull View vRowColor,
      @NonNull TextView tvRowTitle,
      @NonNull ImageButton ibRowMenu) {
    this.rootView = rootView;
    this.cl = cl;
    this.vRowColor = vRowColor;
    this.tvRowTitle = tvRowTitle;
    this.ibRowMenu = ibRowMenu;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the row's own layout params from the layout file are
    // not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_subject_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubjectBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so the throw after the block names the lookup that failed.
    int id = 0;
    missingId: {
      id = R.id.cl;
      LinearLayout cl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cl == null) {
        break missingId;
      }
      id = R.id.vRowColor;
      // The cast to View cannot fail; only the null check below can stop bind here.
      View vRowColor = (View) ViewBindings.findChildViewById(rootView, id);
      if (vRowColor == null) {
        break missingId;
      }
      id = R.id.tvRowTitle;
      TextView tvRowTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRowTitle == null) {
        break missingId;
      }
      id = R.id.ibRowMenu;
      ImageButton ibRowMenu = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (ibRowMenu == null) {
        break missingId;
      }

      // The root must be a FrameLayout; this cast runs only after all four lookups have succeeded.
      return new ItemSubjectBinding((FrameLayout) rootView, cl, vRowColor, tvRowTitle, ibRowMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
