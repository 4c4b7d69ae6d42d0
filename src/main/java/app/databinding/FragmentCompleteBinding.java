/*
 * Gives typed references to the views of the fragment_complete layout, so callers avoid repeated
 * lookups. inflate builds the view tree from that layout and hands it to bind. bind finds the
 * button and then the image by ID, throws as soon as one is absent, and wraps both with the root
 * in a new instance. Callers reach the views through the public fields and place getRoot()
 * wherever the layout belongs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import zalbevik.android.gradehelper.R;

/**
 * Binds fragment_complete, the last setup step: its picture and the button that finishes setup.
 */
public final class FragmentCompleteBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageView image;

  /**
   * Private, so instances come only from bind, which has already checked that every argument
   * exists.
   */
  private FragmentCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fab,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.fab = fab;
    this.image = image;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root layout params from parent without
    // adding it. The add below happens only when asked, so attachToParent true needs a non-null
    // parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCompleteBinding bind(@NonNull View rootView) {
    int id;
    // Required views are checked in this order; the first missing one ends bind.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a ConstraintLayout.
      return new FragmentCompleteBinding((ConstraintLayout) rootView, fab, image);
    }
    // id still holds the last ID tried, which is the missing one, so a layout without fab reports
    // fab's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
