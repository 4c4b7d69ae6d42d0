/*
 * A NestedScrollView that jumps once to startPosition on its first layout and, while
 * shouldStopInterceptingTouchEvent is true, leaves every touch to its children instead of taking
 * it for scrolling.
 */
package zalbevik.android.gradehelper.graphics

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class MyScrollView(context: Context, attrs: AttributeSet): NestedScrollView(context, attrs) {
    private var hasRestoredStartPosition: Boolean = false
    var startPosition: Int = 0
    var shouldStopInterceptingTouchEvent = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (shouldStopInterceptingTouchEvent) {
            return false
        } else {
            return super.onInterceptTouchEvent(ev)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (!hasRestoredStartPosition) {
            // Done only once, after the first layout has sized the children, so startPosition must
            // be set before then; later layouts keep the user's own scroll.
            scrollTo(0, startPosition)
            hasRestoredStartPosition = true
        }
    }
}
