/*
 * Holds typed references to the views of the activity_event layout, so callers do not repeat
 * findViewById lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * looks up the toolbar container, the toolbar and the three buttons, then wraps them with the root
 * in one object whose fields are final. bind can also be called on a tree inflated elsewhere, and
 * a binding exists only when every required view was found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import zalbevik.android.gradehelper.R;

/**
 * Event screen: toolbar, the event details fragment and the complete/undo/archive buttons.
 */
public final class ActivityEventBinding {
  /**
   * Kept private and read through getRoot, while the child views are public final fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout toolbarContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialButton buttonArchive;

  @NonNull
  public final MaterialButton buttonUncomplete;

  @NonNull
  public final MaterialButton buttonComplete;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private ActivityEventBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout toolbarContainer,
      @NonNull Toolbar toolbar,
      @NonNull MaterialButton buttonArchive,
      @NonNull MaterialButton buttonUncomplete,
      @NonNull MaterialButton buttonComplete) {
    this.rootView = rootView;
    this.toolbarContainer = toolbarContainer;
    this.toolbar = toolbar;
    this.buttonArchive = buttonArchive;
    this.buttonUncomplete = buttonUncomplete;
    this.buttonComplete = buttonComplete;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never asked to attach; passing parent still lets it build layout parameters
   * for the root, and the root is added by hand below. With attachToParent true a null parent
   * fails on addView, so a parent is required in that case.
   */
  @NonNull
  public static ActivityEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups search only below rootView and never match the root itself. The cast to
   * LinearLayout throws ClassCastException if the layout's root is of another class.
   */
  @NonNull
  public static ActivityEventBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID here first, so after a break this still names the view that was
    // missing.
    int id = 0;
    missingId: {
      id = R.id.toolbarContainer;
      FrameLayout toolbarContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.buttonArchive;
      MaterialButton buttonArchive = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonArchive == null) {
        break missingId;
      }
      id = R.id.buttonUncomplete;
      MaterialButton buttonUncomplete = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonUncomplete == null) {
        break missingId;
      }
      id = R.id.buttonComplete;
      MaterialButton buttonComplete = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonComplete == null) {
        break missingId;
      }

      return new ActivityEventBinding((LinearLayout) rootView, toolbarContainer, toolbar, buttonArchive, buttonUncomplete, buttonComplete);
    }
    // Turns the numeric ID into its resource name, in the form package:id/toolbar when the toolbar
    // is absent, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
