/*
 * Collects the views of a card layout whose root is a ConstraintLayout. inflate inflates the
 * layout and passes the root to bind, which looks up eight descendants in a fixed order and only
 * then builds the holder. The first one that is absent stops the chain and ends in an exception
 * naming its ID. Callers reach the views through the public fields and the root through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

public final class DetailCardBinding2 {
    public final CardView cardView;

    public final ImageView imageEnd;

    public final ImageView imageStart;

    public final MaterialCardView materialCard;

    private final ConstraintLayout rootView;

    public final NestedScrollView scrollView;

    /**
     * Filled from the view whose ID is label, not from an ID named after this field.
     */
    public final TextView footerText;

    /**
     * Filled from the view with ID cardSubtitle.
     */
    public final TextView subtitleText;

    /**
     * Filled from the view with ID cardTitle.
     */
    public final TextView titleText;

    /**
     * Parameter order differs from field declaration order; values are matched by name in the
     * assignments, so only the call in bind has to follow this order.
     */
    private DetailCardBinding2(ConstraintLayout rootView, CardView cardView, ImageView imageStart, ImageView imageEnd, MaterialCardView materialCard,
            TextView titleText, TextView subtitleText, NestedScrollView scrollView, TextView footerText) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.imageStart = imageStart;
        this.imageEnd = imageEnd;
        this.materialCard = materialCard;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.scrollView = scrollView;
        this.footerText = footerText;
    }

    public static DetailCardBinding2 bind(View rootView) {
        // Because lookups stop at the first null, each call reports only one missing view; with
        // imageEnd and scrollView both absent, the message names imageEnd, and scrollView is
        // reported only once imageEnd exists.
        int id = R.id.cardView;
        CardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);
        if (cardView != null) {
            id = R.id.imageStart;
            ImageView imageStart = ViewBindings.findChildViewById(rootView, R.id.imageStart);
            if (imageStart != null) {
                id = R.id.imageEnd;
                ImageView imageEnd = ViewBindings.findChildViewById(rootView, R.id.imageEnd);
                if (imageEnd != null) {
                    id = R.id.materialCard;
                    MaterialCardView materialCard = ViewBindings.findChildViewById(rootView, R.id.materialCard);
                    if (materialCard != null) {
                        id = R.id.cardTitle;
                        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.cardTitle);
                        if (titleText != null) {
                            id = R.id.cardSubtitle;
                            TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.cardSubtitle);
                            if (subtitleText != null) {
                                id = R.id.scrollView;
                                NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
                                if (scrollView != null) {
                                    id = R.id.label;
                                    TextView footerText = ViewBindings.findChildViewById(rootView, R.id.label);
                                    if (footerText != null) {
                                        // Requires the root to be a ConstraintLayout; any other
                                        // root type fails this cast.
                                        return new DetailCardBinding2((ConstraintLayout) rootView, cardView, imageStart, imageEnd, materialCard, titleText, subtitleText, scrollView, footerText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static DetailCardBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching so that bind runs on the detached root; when
        // attachToParent is true, the root is added to parent first and then bound.
        View root = inflater.inflate(R.layout.apple_app_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
