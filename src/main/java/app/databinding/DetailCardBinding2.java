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

/**
 * Typed view references for one inflated layout. Every field is non-null once an instance exists,
 * because bind constructs nothing if any lookup fails.
 */
public final class DetailCardBinding2 {
    public final CardView cardView;

    public final ImageView imageEnd;

    public final ImageView imageStart;

    public final MaterialCardView materialCard;

    private final ConstraintLayout rootView;

    public final NestedScrollView scrollView;

    public final TextView footerText;

    public final TextView subtitleText;

    public final TextView titleText;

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

    /**
     * Looks up each required child in a fixed order and stops at the first one not found. id is
     * reassigned before every lookup, so on failure it still holds the ID that came back null and
     * the exception names that view. Reordering the lookups changes only which missing view gets
     * reported.
     */
    public static DetailCardBinding2 bind(View rootView) {
        int id = 2131362015;
        CardView cardView = ViewBindings.findChildViewById(rootView, 2131362015);
        if (cardView != null) {
            id = 2131362419;
            ImageView imageStart = ViewBindings.findChildViewById(rootView, 2131362419);
            if (imageStart != null) {
                id = 2131362429;
                ImageView imageEnd = ViewBindings.findChildViewById(rootView, 2131362429);
                if (imageEnd != null) {
                    id = 2131362606;
                    MaterialCardView materialCard = ViewBindings.findChildViewById(rootView, 2131362606);
                    if (materialCard != null) {
                        id = 2131362641;
                        TextView titleText = ViewBindings.findChildViewById(rootView, 2131362641);
                        if (titleText != null) {
                            id = 2131362797;
                            TextView subtitleText = ViewBindings.findChildViewById(rootView, 2131362797);
                            if (subtitleText != null) {
                                id = 2131362806;
                                NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, 2131362806);
                                if (scrollView != null) {
                                    id = 2131362953;
                                    TextView footerText = ViewBindings.findChildViewById(rootView, 2131362953);
                                    if (footerText != null) {
                                        // The root must itself be a ConstraintLayout. Any other
                                        // root type fails here with ClassCastException, even when
                                        // every child was found.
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

    /**
     * Inflates with attachToRoot false and then adds the view itself, so bind always receives the
     * inflated layout rather than the parent. Passing attachToParent true with a null parent fails
     * at addView.
     */
    public static DetailCardBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558449, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
