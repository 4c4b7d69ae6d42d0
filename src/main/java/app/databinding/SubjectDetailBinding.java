/*
 * Binds the subject_detail layout, in which only the included header, the list and the grades
 * spinner are required. Six other views, among them two rounded-top panels, a card and a fragment
 * container, are looked up without checks and stay null when the bound tree lacks them. bind runs
 * four optional lookups first, then the three required checks, then the last two optional lookups,
 * and throws naming the first required id that is missing.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import zalbevik.android.gradehelper.view.RoundedTopConstraintLayout;
import zalbevik.android.gradehelper.R;

public final class SubjectDetailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by a numeric literal rather than an R.id constant; null when absent.
   */
  @Nullable
  public final RoundedTopConstraintLayout header;

  /**
   * A nested binding over the view with id included.
   */
  @NonNull
  public final HeaderItemBinding includedLayout;

  @Nullable
  public final RoundedTopConstraintLayout topPanel;

  /**
   * Looked up by a numeric literal; null when absent.
   */
  @Nullable
  public final RelativeLayout container;

  /**
   * Looked up by a numeric literal; null when absent.
   */
  @Nullable
  public final MaterialCardView card;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Bound from id grades_spinner; the view must be an AppCompatSpinner or a subclass of it.
   */
  @NonNull
  public final AppCompatSpinner spinner;

  @Nullable
  public final FragmentContainerView fragmentContainer;

  /**
   * Bound from id subject_detail_divider as a plain View; null when absent.
   */
  @Nullable
  public final View divider;

  private SubjectDetailBinding(@NonNull ConstraintLayout rootView,
      @Nullable RoundedTopConstraintLayout header, @NonNull HeaderItemBinding includedLayout,
      @Nullable RoundedTopConstraintLayout topPanel, @Nullable RelativeLayout container,
      @Nullable MaterialCardView card, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatSpinner spinner, @Nullable FragmentContainerView fragmentContainer,
      @Nullable View divider) {
    this.rootView = rootView;
    this.header = header;
    this.includedLayout = includedLayout;
    this.topPanel = topPanel;
    this.container = container;
    this.card = card;
    this.recyclerView = recyclerView;
    this.spinner = spinner;
    this.fragmentContainer = fragmentContainer;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubjectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.subject_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubjectDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These lookups use numeric literals, so they find a view only when an id in the layout has
      // exactly that value; otherwise the field is null and no error is raised.
      RoundedTopConstraintLayout header =
          (RoundedTopConstraintLayout) ViewBindings.findChildViewById(rootView, 2131361937);
      RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, 2131361938);
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131361939);
      RoundedTopConstraintLayout topPanel =
          (RoundedTopConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.topPanel);

      // id is first assigned here, after the optional lookups, so the error path can name only
      // included, list or grades_spinner.
      id = R.id.included;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      // The header subtree is bound before the list and the spinner are checked.
      HeaderItemBinding includedBinding = HeaderItemBinding.bind(includedLayout);

      id = R.id.list;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.grades_spinner;
      AppCompatSpinner spinner = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Bound from subject_detail_fragment_container; like the divider below, it may be null and
      // does not change id.
      FragmentContainerView fragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.subject_detail_fragment_container);
      View divider = ViewBindings.findChildViewById(rootView, R.id.subject_detail_divider);

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SubjectDetailBinding((ConstraintLayout) rootView, header, includedBinding, topPanel,
          container, card, recyclerView, spinner, fragmentContainer, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
