package zalbevik.android.gradehelper.view.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.viewpager.widget.ViewPager;

import animation.SmoothInterpolator;

/**
 * {@link ViewPager} subclass that animates its height change when the content measured height
 * differs from the current layout height, producing a smooth expand/collapse effect.
 * 
 *
 */
public abstract class CalendarPager extends ViewPager {

    /**
     * Set both by the listener and directly after startAnimation(), because onAnimationStart()
     * fires later. Without the direct set, a measure in between would start a second animation.
     */
    private boolean animating;

    protected boolean landscape;

    final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //No implementation provided
        }
    };

    final SmoothInterpolator interpolator = new SmoothInterpolator();

    /**
     * Constructs a new CalendarPager.
     *
     * @param context The context in which the view runs.
     * @param attrs   The attributes associated with the view.
     */
    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
    }

    /**
     * Creates an animation to resize the pager from the original height to the target height.
     *
     * @param originalHeight The original height of the pager.
     * @param targetHeight   The target height of the pager.
     * @return The animation for resizing the pager.
     */
    private Animation createResizeAnimation(final int originalHeight, final int targetHeight) {
        final int heightDiff = targetHeight - originalHeight;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame snaps to the exact target because the int cast truncates. Going
                // 200→300 gives 250 at 0.5 but only 299 at 0.999.
                if (interpolatedTime >= 1f) {
                    getLayoutParams().height = targetHeight;
                } else {
                    int stepHeight = (int) (heightDiff * interpolatedTime);
                    getLayoutParams().height = originalHeight + stepHeight;
                }

                //Request re-layout
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(animationListener);
        animation.setInterpolator(interpolator);
        animation.setDuration(225L);

        return animation;
    }

    /**
     * Initializes the orientation state based on the current device orientation.
     */
    private void initOrientation() {
        animating = false;

        // Read once at construction. In landscape the height is never resized and refreshHeight()
        // does nothing.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Requests a fresh measure of the pager height.
     */
    public void refreshHeight() {
        if (!landscape) requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight;
        int newHeightSpecs;
        int oldHeight;

        CalendarView.CalendarAdapter adapter = (CalendarView.CalendarAdapter) getAdapter();

        //Only resize if in portrait mode and not animating
        if (!landscape && !animating && adapter != null) {
            View child = (View) adapter.getPageViews().get(getCurrentItem());

            newHeight = 0;

            //If child is available
            if (child != null) {
                int newWidthSpecs = widthMeasureSpec;
                // An UNSPECIFIED height lets the current page report its natural height. A missing
                // page yields 0.
                newHeightSpecs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                //Measure to evaluate step height
                child.measure(newWidthSpecs, newHeightSpecs);
                newHeight = child.getMeasuredHeight();
            }

            //Evaluate old height specifications
            oldHeight = getLayoutParams().height;
            newHeightSpecs = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);

            // A height of 0 or below (first layout, or a MATCH_PARENT/WRAP_CONTENT constant) is
            // applied directly with an EXACTLY spec. Only a positive existing height is animated,
            // and then the incoming spec is kept so the animation's layout params drive the size.
            if (oldHeight > 0) {
                //Only animate if the height changed
                if (oldHeight != newHeight) {
                    //Animate resizing
                    startAnimation(createResizeAnimation(oldHeight, newHeight));
                    animating = true;
                }
            } else {
                //Set layout param height
                getLayoutParams().height = newHeight;
                heightMeasureSpec = newHeightSpecs;
            }
        }

        //Measure again (might be redundant)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
