/*
 * Binds the main_activity layout to two fragment containers, an optional navigation rail, a
 * WindowInsetsFrameLayout and a toolbar. Its root is typed only as View, so bind takes any root
 * type without a cast. bind checks the frame layout, the content container, the detail container
 * and then the toolbar, in that order, and throws naming the first required id that is absent. The
 * rail is looked up between these checks but never causes a failure.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.navigationrail.NavigationRailView;

import zalbevik.android.gradehelper.utilities.WindowInsetsFrameLayout;
import zalbevik.android.gradehelper.R;

public final class MainActivityBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FragmentContainerView contentFragment;

  @NonNull
  public final FragmentContainerView detailFragment;

  /**
   * Null when the bound layout has no child with id navigationRail, so callers must check before
   * use.
   */
  @Nullable
  public final NavigationRailView navigationRail;

  /**
   * Bound from the view with id container.
   */
  @NonNull
  public final WindowInsetsFrameLayout insetsLayout;

  @NonNull
  public final Toolbar toolbar;

  private MainActivityBinding(@NonNull View rootView,
      @NonNull FragmentContainerView contentFragment,
      @NonNull FragmentContainerView detailFragment, @Nullable NavigationRailView navigationRail,
      @NonNull WindowInsetsFrameLayout insetsLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentFragment = contentFragment;
    this.detailFragment = detailFragment;
    this.navigationRail = navigationRail;
    this.insetsLayout = insetsLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      // The frame layout is checked first, so if it is missing the error names R.id.container
      // whatever the state of the other views.
      WindowInsetsFrameLayout insetsLayout = (WindowInsetsFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (insetsLayout == null) {
        break missingId;
      }

      id = R.id.container_content;
      FragmentContainerView contentFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (contentFragment == null) {
        break missingId;
      }

      id = R.id.detail_fragment;
      FragmentContainerView detailFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (detailFragment == null) {
        break missingId;
      }

      // The rail lookup leaves id untouched, and the next line resets id to R.id.toolbar before
      // the following check, so the error path never reports the rail.
      NavigationRailView navigationRail = (NavigationRailView) ViewBindings.findChildViewById(rootView, R.id.navigationRail);

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The constructor's argument order differs from the lookup order: the two containers and the
      // rail come before insetsLayout.
      return new MainActivityBinding(rootView, contentFragment, detailFragment, navigationRail,
          insetsLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
