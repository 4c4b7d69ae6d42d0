/*
 * Binds grade_row, whose root is a MaterialCardView holding a circular progress view, two text
 * views and an options button. bind looks up the four children in order, throws on the first
 * absent one, and casts the root. The constructor stores rootView in both card and rootView, so
 * card and getRoot() return the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.view.circularprogressview.CustomCircularProgressView;

/**
 * A subject in the subjects list: name, next lesson, average ring and options button.
 */
public final class GradeRowBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Not a child lookup: it is the root itself, so no ID is checked for it.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final CustomCircularProgressView progressGrade;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final ImageButton btnOptions;

  /**
   * Takes no card argument; card is set from rootView.
   */
  private GradeRowBinding(@NonNull MaterialCardView rootView,
      @NonNull CustomCircularProgressView progressGrade, @NonNull TextView tvTitle,
      @NonNull TextView tvSubtitle, @NonNull ImageButton btnOptions) {
    this.rootView = rootView;
    this.card = rootView;
    this.progressGrade = progressGrade;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.btnOptions = btnOptions;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static GradeRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.grade_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradeRowBinding bind(@NonNull View rootView) {
    int id = 0;
    missingId: {
      id = R.id.progressGrade;
      // The progress view's type is the app's own class, so a view of another class under this ID
      // fails on assignment with ClassCastException.
      CustomCircularProgressView progressGrade = ViewBindings.findChildViewById(rootView, id);
      if (progressGrade == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }
      id = R.id.btnOptions;
      ImageButton btnOptions = ViewBindings.findChildViewById(rootView, id);
      if (btnOptions == null) {
        break missingId;
      }
      // The root cast throws ClassCastException unless grade_row's root is a MaterialCardView, and
      // the card field depends on that cast.
      return new GradeRowBinding((MaterialCardView) rootView, progressGrade, tvTitle, tvSubtitle,
          btnOptions);
    }
    // id is the ID of the lookup that failed, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
