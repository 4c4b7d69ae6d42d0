/*
 * Holds the views of the subjects screen, a ConstraintLayout root whose layout varies between
 * configurations. bind treats spinner, recyclerView and emptyState as required and throws for the
 * first of them that it cannot find. headerLayout, roundedLayout, cardView and detailContainer are
 * looked up without a check and stay null when the layout in use lacks them. The emptyState view
 * is wrapped in its own EmptyMessageBinding, so its inner views are reached through that nested
 * binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.view.RoundedTopConstraintLayout;

/**
 * Subjects list: term spinner in a header, the subjects, an empty message. The rounded panel, card,
 * gradient and detail pane belong to wider layouts and are null where a layout lacks them.
 */
public final class FragmentSubjectsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the layout in use has no headerLayout id; bind stores the lookup result unchecked,
   * so callers must test it before use.
   */
  @Nullable
  public final FrameLayout headerLayout;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Built by EmptyMessageBinding.bind from the view whose id is emptyState; that view's own
   * children are reached through this object, not through fields here.
   */
  @NonNull
  public final EmptyMessageBinding emptyState;

  @Nullable
  public final RoundedTopConstraintLayout roundedLayout;

  @Nullable
  public final MaterialCardView cardView;

  @Nullable
  public final View gradientView;

  @Nullable
  public final FragmentContainerView detailContainer;

  private FragmentSubjectsBinding(@NonNull ConstraintLayout rootView,
      @Nullable FrameLayout headerLayout, @NonNull AppCompatSpinner spinner,
      @NonNull RecyclerView recyclerView, @NonNull EmptyMessageBinding emptyState,
      @Nullable RoundedTopConstraintLayout roundedLayout, @Nullable MaterialCardView cardView,
      @Nullable View gradientView, @Nullable FragmentContainerView detailContainer) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.spinner = spinner;
    this.recyclerView = recyclerView;
    this.emptyState = emptyState;
    this.roundedLayout = roundedLayout;
    this.cardView = cardView;
    this.gradientView = gradientView;
    this.detailContainer = detailContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_subjects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubjectsBinding bind(@NonNull View rootView) {
    // id always holds the id of the required lookup in progress, so after a break the message
    // below names exactly the view that was absent. The initial 0 never reaches the message, since
    // every break comes after an assignment.
    int id = 0;
    // Labeled block: a full pass returns from inside it, and every break jumps to the throw that
    // follows it.
    missingId: {
      // An optional lookup: id is not updated and there is no null check, so an absent
      // headerLayout never causes a throw.
      FrameLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.headerLayout);
      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // These optional lookups also skip both the id update and the null check; a layout without
      // these ids still binds, leaving the fields null.
      RoundedTopConstraintLayout roundedLayout = ViewBindings.findChildViewById(rootView,
          R.id.roundedLayout);
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);
      FragmentContainerView detailContainer = ViewBindings.findChildViewById(rootView,
          R.id.detailContainer);
      return new FragmentSubjectsBinding((ConstraintLayout) rootView, headerLayout, spinner,
          recyclerView, EmptyMessageBinding.bind(emptyState), roundedLayout, cardView,
          null, detailContainer);
    }
    // Reached only through a break; getResourceName gives the full package:type/name form of the
    // id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
