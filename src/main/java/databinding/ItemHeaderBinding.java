/*
 * Binds a header row: a LinearLayout holding a title text and an add button. The one-argument
 * inflate uses a null parent and no attach. The three-argument form inflates against parent,
 * attaches if asked, and calls bind. bind looks up the title and then the button, and throws an
 * exception naming the first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * The subject picker's first row (SubjectListDialogs): a title and the add-subject button.
 */
public final class ItemHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvRowTitle;

  @NonNull
  public final ImageButton ivRowAdd;

  private ItemHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvRowTitle,
      @NonNull ImageButton ivRowAdd) {
    this.rootView = rootView;
    this.tvRowTitle = tvRowTitle;
    this.ivRowAdd = ivRowAdd;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row's own layout params from the layout file are not applied until some
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is used for layout params only; attaching is done by hand and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_header_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, and the throw after the labeled block reads it.
    int id = 0;
    missingId: {
      id = R.id.tvRowTitle;
      TextView tvRowTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRowTitle == null) {
        break missingId;
      }
      id = R.id.ivRowAdd;
      ImageButton ivRowAdd = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (ivRowAdd == null) {
        break missingId;
      }

      // Reached only when both lookups returned views; a root that is not a LinearLayout fails on
      // this cast.
      return new ItemHeaderBinding((LinearLayout) rootView, tvRowTitle, ivRowAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
