/*
 * Adds View helpers that animate a background color, fade a view in or out, tint its background,
 * change one margin or padding side, and show the soft keyboard. colorTransition stores its target
 * color in a view tag through setColorTransition. Later calls read that tag back with
 * getColorTransition and return early when the target is unchanged. The fade helpers use the
 * view's property animator, and fadOutAnimation sets the final visibility before running any
 * caller callback.
 */
package view.extensions

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import android.animation.ArgbEvaluator

/**
 * The start color is `from` when given. Otherwise it is the current background's color when that
 * background is a ColorDrawable, and fully transparent for any other or null background, such as a
 * gradient.
 */
public fun View.colorTransition(color: Int, from: Int? = null, duration: Long = 250L) {
    val currentTransitionColor: Int = 
        if (from != null) from else {
            val bg: Drawable? = background
            if (bg is ColorDrawable) bg.getColor() else Color.TRANSPARENT
        }
    val lastColor: Int? = getColorTransition()
    // The check compares against the last requested target, not the color now on screen. A second
    // call with the same target is skipped even while the first animation is still running.
    if (lastColor != null && color == lastColor) return
    // ArgbEvaluator interpolates the two colors, so a 250 ms transition passes through in-between
    // shades rather than switching halfway.
    val animator: ValueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), currentTransitionColor, color).setDuration(duration)
    // Each animation frame writes the interpolated color as a plain background color, which
    // replaces whatever drawable was there before.
    animator.addUpdateListener { animator: ValueAnimator -> setColorFromAnimator(animator) }
    animator.start()
    // The target is recorded as soon as the animation starts, not when it ends, so the duplicate
    // check above applies at once.
    setColorTransition(color)
}

private fun View.setColorFromAnimator(animator: ValueAnimator) {
    // The type check guards the cast, so a non-Int animated value is ignored instead of throwing.
    if (animator.getAnimatedValue() is Int) setBackgroundColor(animator.getAnimatedValue() as Int)
}

/**
 * Alpha is reset to 0 before the view is made visible, so it never appears at full opacity before
 * fading in. A null end action does nothing.
 */
public fun View.fadeInAnimation(duration: Long, withEndAction: (() -> Unit)?) {
    setAlpha(0.0f)
    setVisibility(View.VISIBLE)
    animate().alpha(1.0f).setDuration(duration).withEndAction { withEndAction?.invoke() }
}

/**
 * Performs a fade out animation on a view and sets its visibility to the given value (INVISIBLE by default) after the animation has ended.
 * */
public fun View.fadOutAnimation(duration: Long = 300L, visibility: Int = View.INVISIBLE, withEndAction: (() -> Unit)? = null) {
    animate().alpha(0.0f).setDuration(duration).withEndAction { setVisibilityThenRun(visibility, withEndAction) }
}

/**
 * Visibility is applied first, so the callback already sees the view in its final state.
 */
private fun View.setVisibilityThenRun(visibility: Int, withEndAction: (() -> Unit)?) {
    setVisibility(visibility)
    withEndAction?.invoke()
}

/**
 * Reads the color stored by setColorTransition under the same tag key. It returns null when no tag
 * is set or the tag is not an Int.
 */
public fun View.getColorTransition(): Int? = getTag(1960614577) as? Int

public fun View.setColorTransition(color: Int?) {
    setTag(1960614577, color)
}

public fun View.setBackgroundTintColor(@ColorInt color: Int) {
    // On API 23 and above the tint goes through backgroundTintList. Below that, a SRC_ATOP color
    // filter is set on the current background, and nothing happens when the background is null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) backgroundTintList = ColorStateList.valueOf(color)
    else background?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP))
}

public fun ViewGroup.MarginLayoutParams.setBottomMargin(bottomMargin: Int) {
    setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
}

public fun ViewGroup.MarginLayoutParams.setTopMargin(topMargin: Int) {
    setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
}

/**
 * Relative padding keeps start and end in place, so right-to-left layouts keep their sides.
 */
public fun View.setPaddingBottom(@Px paddingBottom: Int) {
    setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), paddingBottom)
}

/**
 * Absolute left and right are used here, unlike the start-based setters.
 */
public fun View.setPaddingLeft(@Px paddingLeft: Int) {
    setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom())
}

public fun View.setPaddingRight(@Px paddingRight: Int) {
    setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom())
}

public fun View.setPaddingStart(@Px paddingStart: Int) {
    setPaddingRelative(paddingStart, getPaddingTop(), getPaddingEnd(), getPaddingBottom())
}

public fun View.setPaddingTop(@Px paddingTop: Int) {
    setPaddingRelative(getPaddingStart(), paddingTop, getPaddingEnd(), getPaddingBottom())
}

public fun View.showSoftKeyboard() {
    // Posting defers the focus request and keyboard call until the view's queued work runs, rather
    // than doing it during the current call.
    post { showKeyboardNow() }
}

private fun View.showKeyboardNow() {
    // The keyboard is requested only when the view actually takes focus. The string key names the
    // input method system service.
    if (requestFocus()) {
        val imm: InputMethodManager = getContext().getSystemService("input_method") as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
