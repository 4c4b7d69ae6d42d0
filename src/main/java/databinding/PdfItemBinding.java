/*
 * Binds a PDF row's preview image and title under a LinearLayout root. inflate builds the row and
 * passes its root to bind, which looks the two children up in order and constructs the binding
 * only when both are found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * PDF attachment row: first-page preview and file name.
 */
public final class PdfItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final TextView title;

  private PdfItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView preview,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.preview = preview;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent needs a non-null parent for addView.
   */
  @NonNull
  public static PdfItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdf_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfItemBinding bind(@NonNull View rootView) {
    // id starts at 0 but is set before each lookup, so the throw always names a real id. For
    // example, if preview is found and title is not, id is R.id.title at the break and the message
    // names title. A preview that is not an ImageView throws ClassCastException at the cast rather
    // than counting as missing.
    int id = 0;
    missingId: {
      id = R.id.preview;
      ImageView preview = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PdfItemBinding((LinearLayout) rootView, preview, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
