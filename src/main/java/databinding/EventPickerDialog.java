/*
 * Holds direct references to the views of the activity_term_settings layout, so callers skip
 * repeated findViewById calls. Either inflate overload creates the layout and passes its root to
 * bind. bind can also wrap a view that was inflated elsewhere. bind looks up each required child
 * and only then builds the object, so a returned instance never has a null view field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Terms screen: toolbar, the automatic-term switch in its row, the term list and the save button.
 */
public final class EventPickerDialog {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View layoutSwitch;

  @NonNull
  public final SwitchCompat autoTermSwitch;

  @NonNull
  public final RecyclerView termList;

  @NonNull
  public final Button fab;

  private EventPickerDialog(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
      @NonNull View layoutSwitch, @NonNull SwitchCompat autoTermSwitch,
      @NonNull RecyclerView termList, @NonNull Button fab) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.layoutSwitch = layoutSwitch;
    this.autoTermSwitch = autoTermSwitch;
    this.termList = termList;
    this.fab = fab;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventPickerDialog inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventPickerDialog inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attaching is done separately
    // below, so bind always receives the inflated root itself. With attachToParent true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_term_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventPickerDialog bind(@NonNull View rootView) {
    // id is set before every lookup, so when the block is left early it holds the id that was not
    // found.
    int id = 0;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.layoutSwitch;
      View layoutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitch == null) {
        break missingId;
      }
      id = R.id.autoTermSwitch;
      SwitchCompat autoTermSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoTermSwitch == null) {
        break missingId;
      }
      id = R.id.termList;
      RecyclerView termList = ViewBindings.findChildViewById(rootView, id);
      if (termList == null) {
        break missingId;
      }
      id = R.id.fab;
      Button fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new EventPickerDialog((ConstraintLayout) rootView, toolbar, layoutSwitch,
          autoTermSwitch, termList, fab);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
