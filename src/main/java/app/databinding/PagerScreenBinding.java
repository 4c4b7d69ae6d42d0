/*
 * Holds references to the views of a paged screen rooted in a ConstraintLayout. These include
 * toolbar and footer layouts, a scroll area, texts and dividers, a ViewPager2 with a dots
 * indicator, and four nested panels, each wrapped in its own binding. inflate creates the tree
 * from the pager_screen layout and passes the root to bind, which runs nineteen lookups in a fixed
 * order. Each lookup must succeed before the next runs, and the four panel views are bound as soon
 * as they are found. Any miss ends in one exception naming the ID of the failed lookup; getRoot
 * returns the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import zalbevik.android.gradehelper.R;

public final class PagerScreenBinding {
    /**
     * Filled from the view with ID buyButton, which must be a TextView for the assignment in bind
     * to succeed.
     */
    public final TextView titleText;

    public final MaterialCardView materialCard;

    /**
     * Found alongside viewPager but not linked to it here; bind only stores both references.
     */
    public final DotsIndicator dotsIndicator;

    /**
     * Holds the result of DotsPanelBinding.bind applied to the view with ID dotsPanel, not the
     * view itself.
     */
    public final DotsPanelBinding dotsPanel;

    public final FooterPanelBinding footerPanel;

    public final FrameLayout frameContainer;

    public final HeaderPanelBinding headerPanel;

    /**
     * Filled from the view with ID closeIcon.
     */
    public final ImageView iconImage;

    /**
     * Filled from the view with ID endImage.
     */
    public final ImageView imageEnd;

    /**
     * actionsLayout, footerLayout and toolbarLayout share the type LinearLayoutCompat and are told
     * apart only by the ID each was found under.
     */
    public final LinearLayoutCompat actionsLayout;

    public final LinearLayoutCompat footerLayout;

    public final LinearLayoutCompat toolbarLayout;

    /**
     * Private and exposed only through getRoot; the cast in bind guarantees it is a
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final NestedScrollView scrollView;

    public final ProgressPanelBinding progressPanel;

    public final TextView primaryText;

    public final TextView secondaryText;

    public final View dividerBottom;

    public final View dividerTop;

    public final ViewPager2 viewPager;

    /**
     * Twenty parameters, root first; bind must pass them in exactly this order, since neighbouring
     * parameters share types such as TextView, ImageView, LinearLayoutCompat and View, and a swap
     * would still compile.
     */
    private PagerScreenBinding(ConstraintLayout rootView, TextView titleText, ImageView iconImage,
            LinearLayoutCompat toolbarLayout, DotsPanelBinding dotsPanel, ImageView imageEnd,
            LinearLayoutCompat actionsLayout, ProgressPanelBinding progressPanel,
            LinearLayoutCompat footerLayout, MaterialCardView materialCard,
            HeaderPanelBinding headerPanel, FooterPanelBinding footerPanel,
            FrameLayout frameContainer, NestedScrollView scrollView, TextView primaryText,
            TextView secondaryText, View dividerTop, View dividerBottom, DotsIndicator dotsIndicator,
            ViewPager2 viewPager) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.toolbarLayout = toolbarLayout;
        this.dotsPanel = dotsPanel;
        this.imageEnd = imageEnd;
        this.actionsLayout = actionsLayout;
        this.progressPanel = progressPanel;
        this.footerLayout = footerLayout;
        this.materialCard = materialCard;
        this.headerPanel = headerPanel;
        this.footerPanel = footerPanel;
        this.frameContainer = frameContainer;
        this.scrollView = scrollView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
        this.dotsIndicator = dotsIndicator;
        this.viewPager = viewPager;
    }

    /**
     * Each lookup uses ViewBindings.findChildViewById, which searches below the root and returns
     * null when the ID is absent.
     */
    public static PagerScreenBinding bind(View rootView) {
        // The first lookup is the view with ID buyButton, so a layout without it is reported under
        // that name regardless of which other views are absent.
        int id = R.id.buyButton;
        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.buyButton);
        if (titleText != null) {
            id = R.id.closeIcon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.closeIcon);
            if (iconImage != null) {
                id = R.id.toolbarLayout;
                LinearLayoutCompat toolbarLayout = ViewBindings.findChildViewById(rootView, R.id.toolbarLayout);
                if (toolbarLayout != null) {
                    id = R.id.dotsPanel;
                    View dotsPanelView = ViewBindings.findChildViewById(rootView, R.id.dotsPanel);
                    if (dotsPanelView != null) {
                        // The panel is bound before the next lookup, so if DotsPanelBinding.bind
                        // throws, the remaining lookups never run and that exception, not the one
                        // below, reaches the caller.
                        DotsPanelBinding dotsPanel = DotsPanelBinding.bind(dotsPanelView);
                        id = R.id.endImage;
                        ImageView imageEnd = ViewBindings.findChildViewById(rootView, R.id.endImage);
                        if (imageEnd != null) {
                            id = R.id.actionsLayout;
                            LinearLayoutCompat actionsLayout = ViewBindings.findChildViewById(rootView, R.id.actionsLayout);
                            if (actionsLayout != null) {
                                id = R.id.progressPanel;
                                View progressPanelView = ViewBindings.findChildViewById(rootView, R.id.progressPanel);
                                if (progressPanelView != null) {
                                    // The progress panel follows the same pattern: it is found by
                                    // ID and then immediately wrapped in its ProgressPanelBinding.
                                    ProgressPanelBinding progressPanel = ProgressPanelBinding.bind(progressPanelView);
                                    id = R.id.footerLayout;
                                    LinearLayoutCompat footerLayout = ViewBindings.findChildViewById(rootView, R.id.footerLayout);
                                    if (footerLayout != null) {
                                        id = R.id.materialCard;
                                        MaterialCardView materialCard = ViewBindings.findChildViewById(rootView, R.id.materialCard);
                                        if (materialCard != null) {
                                            id = R.id.headerPanel;
                                            View headerPanelView = ViewBindings.findChildViewById(rootView, R.id.headerPanel);
                                            if (headerPanelView != null) {
                                                // The header panel is wrapped here, after
                                                // materialCard was confirmed and before footerPanel
                                                // is sought.
                                                HeaderPanelBinding headerPanel = HeaderPanelBinding.bind(headerPanelView);
                                                id = R.id.footerPanel;
                                                View footerPanelView = ViewBindings.findChildViewById(rootView, R.id.footerPanel);
                                                if (footerPanelView != null) {
                                                    FooterPanelBinding footerPanel = FooterPanelBinding.bind(footerPanelView);
                                                    id = R.id.frameContainer;
                                                    FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, R.id.frameContainer);
                                                    if (frameContainer != null) {
                                                        id = R.id.scrollView;
                                                        NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
                                                        if (scrollView != null) {
                                                            id = R.id.primaryText;
                                                            TextView primaryText = ViewBindings.findChildViewById(rootView, R.id.primaryText);
                                                            if (primaryText != null) {
                                                                id = R.id.secondaryText;
                                                                TextView secondaryText = ViewBindings.findChildViewById(rootView, R.id.secondaryText);
                                                                if (secondaryText != null) {
                                                                    id = R.id.dividerTop;
                                                                    // dividerTop and dividerBottom are plain Views, so
                                                                    // any view type with these IDs satisfies the checks.
                                                                    View dividerTop = ViewBindings.findChildViewById(rootView, R.id.dividerTop);
                                                                    if (dividerTop != null) {
                                                                        id = R.id.dividerBottom;
                                                                        View dividerBottom = ViewBindings.findChildViewById(rootView, R.id.dividerBottom);
                                                                        if (dividerBottom != null) {
                                                                            id = R.id.dotsIndicator;
                                                                            DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, R.id.dotsIndicator);
                                                                            if (dotsIndicator != null) {
                                                                                id = R.id.viewPager;
                                                                                ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
                                                                                if (viewPager != null) {
                                                                                    // Reached only when all nineteen lookups returned
                                                                                    // non-null; the root cast requires a
                                                                                    // ConstraintLayout.
                                                                                    return new PagerScreenBinding((ConstraintLayout) rootView, titleText, iconImage, toolbarLayout, dotsPanel, imageEnd, actionsLayout, progressPanel, footerLayout, materialCard, headerPanel, footerPanel, frameContainer, scrollView, primaryText, secondaryText, dividerTop, dividerBottom, dotsIndicator, viewPager);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last ID attempted; for example, if every view up to frameContainer exists
        // but scrollView does not, id is R.id.scrollView and its resource name ends up in the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static PagerScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates pager_screen detached; when attachToParent is true the root is added to parent
        // before binding, so if bind then throws, the root stays attached.
        View root = inflater.inflate(R.layout.pager_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
