/*
 * Binds the pager layout to two ViewPager2 instances, a dots indicator, two rounded-top panels, a
 * card, a list, an included header and several plain views. bind checks ten required ids in a
 * fixed order and throws naming the first one absent. topPanel and fragmentContainer are looked up
 * without checks and may be null. The included header view is passed to HeaderItemBinding.bind,
 * and the result is kept as a nested binding.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import zalbevik.android.gradehelper.view.RoundedTopConstraintLayout;
import zalbevik.android.gradehelper.R;

public final class PagerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the bound root has no child with id topPanel.
   */
  @Nullable
  public final RoundedTopConstraintLayout topPanel;

  /**
   * boardPagerDots is the view with id pageIndicator, and boardPager is the one with id pager; the
   * constructor receives them as pageIndicator and pager.
   */
  @NonNull
  public final DotsIndicator boardPagerDots;

  @NonNull
  public final ViewPager2 boardPager;

  @NonNull
  public final RoundedTopConstraintLayout bottomPanel;

  @NonNull
  public final MaterialCardView selectionCard;

  /**
   * Found by id pagerDivider and kept as a plain View, so any view type is accepted.
   */
  @NonNull
  public final View divider;

  /**
   * A nested binding over the view with id included.
   */
  @NonNull
  public final HeaderItemBinding includedHeader;

  @NonNull
  public final TextView titleText;

  /**
   * Kept as a plain View, so the layout may use any view type for the view with id overlay.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewPager2 secondPager;

  /**
   * Bound from id detailContainer; null when that id is absent.
   */
  @Nullable
  public final FragmentContainerView fragmentContainer;

  /**
   * The parameter order differs from the lookup order in bind, and the call at the end of bind
   * must pass each view in this order.
   */
  private PagerBinding(@NonNull ConstraintLayout rootView,
      @Nullable RoundedTopConstraintLayout topPanel, @NonNull DotsIndicator pageIndicator,
      @NonNull ViewPager2 pager, @NonNull RoundedTopConstraintLayout bottomPanel,
      @NonNull MaterialCardView card, @NonNull View divider,
      @NonNull HeaderItemBinding includedHeader, @NonNull TextView titleText,
      @NonNull View overlay, @NonNull RecyclerView recyclerView, @NonNull ViewPager2 secondPager,
      @Nullable FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.boardPagerDots = pageIndicator;
    this.boardPager = pager;
    this.bottomPanel = bottomPanel;
    this.selectionCard = card;
    this.divider = divider;
    this.includedHeader = includedHeader;
    this.titleText = titleText;
    this.overlay = overlay;
    this.recyclerView = recyclerView;
    this.secondPager = secondPager;
    this.fragmentContainer = fragmentContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The pager, the indicator and the divider are checked before anything else, so a layout
      // missing both the pager and the list reports R.id.pager.
      id = R.id.pager;
      ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pageIndicator;
      DotsIndicator pageIndicator = (DotsIndicator) ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.pagerDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // These optional lookups do not touch id, and the next assignment sets it before another
      // check, so they never appear in the error message.
      RoundedTopConstraintLayout topPanel =
          (RoundedTopConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.topPanel);
      FragmentContainerView fragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.detailContainer);

      id = R.id.included;
      View includedHeader = ViewBindings.findChildViewById(rootView, id);
      if (includedHeader == null) {
        break missingId;
      }
      // The header is bound as soon as the include is found, before the later required views are
      // checked.
      HeaderItemBinding binding_includedHeader = HeaderItemBinding.bind(includedHeader);

      id = R.id.headerTitle;
      // headerTitle is searched for under the bound root, so it is found whether it sits inside
      // the included header or elsewhere in the tree.
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      RoundedTopConstraintLayout bottomPanel = (RoundedTopConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.selectionCard;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.secondPager;
      // secondPager is the last required check, so its id is reported only when every other
      // required view is present.
      ViewPager2 secondPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (secondPager == null) {
        break missingId;
      }

      return new PagerBinding((ConstraintLayout) rootView, topPanel, pageIndicator, pager,
          bottomPanel, card, divider, binding_includedHeader, titleText, overlay, recyclerView,
          secondPager, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
