/*
 * Wraps the entity_detail layout, whose root is itself the FragmentContainerView, and exposes only
 * that root. inflate builds the view and bind casts it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

/**
 * Binding for the timetable properties screen (EntityDetailFragment): a FragmentContainerView that holds the
 * timetable editor.
 */
public final class EntityDetailBinding {

  private final FragmentContainerView root;

  private EntityDetailBinding(FragmentContainerView root) {
    this.root = root;
  }

  public static EntityDetailBinding bind(View rootView) {
    // There are no child lookups, so the only failure is a ClassCastException when rootView is not
    // a FragmentContainerView.
    return new EntityDetailBinding((FragmentContainerView) rootView);
  }

  public static EntityDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(zalbevik.android.gradehelper.R.layout.entity_detail, parent, false);
    if (attachToParent)
      parent.addView(view);
    return bind(view);
  }

  public FragmentContainerView getRoot() {
    return this.root;
  }
}
