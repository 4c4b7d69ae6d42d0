/*
 * Pins the header of the top visible row's section to the top of a RecyclerView and turns taps on
 * it into a callback. Each frame, onDrawOver asks the callback for the section's header position.
 * It takes a cached view for that header's layout, binds it, measures it and draws it, shifted up
 * when the next header comes near. It records the drawn header's bottom edge in headerBottom. The
 * touch listener set up in init reads that edge to decide which taps belong to the header.
 */
package decoration

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the first visible row's section over the top of the list, pushed up by the
 * next section's header as it arrives. A tap on the drawn header is reported to the callback.
 */
class StickyHeaderItemDecoration(
    recyclerView: RecyclerView,
    private val callback: StickyHeaderCallback,
) : RecyclerView.ItemDecoration() {

    interface StickyHeaderCallback {
        /** The drawn header was tapped. */
        fun onHeaderShown()
        fun isHeader(position: Int): Boolean
        fun getHeaderLayoutId(position: Int): Int
        fun bindHeader(view: View?, position: Int)
        fun getHeaderPosition(itemPosition: Int): Int
    }

    /**
     * One inflated view per header layout ID, shared by every section using that layout and
     * rebound on each frame.
     */
    private val headerViews = HashMap<Int, View>()
    /**
     * Bottom edge of the drawn header, including any push-up offset; 0 when nothing is drawn,
     * which turns tap interception off.
     */
    private var headerBottom = 0

    init {
        val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // A tap below the header's visible edge is left to the list.
                if (e.y > headerBottom) return false
                callback.onHeaderShown()
                return true
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // An event is taken from the list only while a header is drawn, the touch is inside
            // it, and the detector reports it handled, as onSingleTapUp does.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                headerBottom > 0 && e.y <= headerBottom && detector.onTouchEvent(e)
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Reset first, so each early return below leaves no tap area from an earlier frame.
        headerBottom = 0
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return
        val headerPosition = callback.getHeaderPosition(topPosition)
        // When the position given for the top row is not a header, nothing is drawn this frame.
        if (!callback.isHeader(headerPosition)) return

        val header = headerView(parent, headerPosition)
        // Binding and measuring run on every frame because the cached view may last have shown
        // another section.
        callback.bindHeader(header, headerPosition)
        measure(parent, header)

        // The next section's header, when it reaches the drawn one, pushes it up.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Only a header lying partly under the drawn one counts. For a 48 px header and the
            // next header's top at 30, offset is 30 - 48 = -18, so the drawn header spans -18 to
            // 30 and headerBottom becomes 30.
            if (position != RecyclerView.NO_POSITION && position != headerPosition && callback.isHeader(position)
                && child.top > 0 && child.top < header.height) {
                offset = child.top - header.height
                break
            }
        }
        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
        headerBottom = header.height + offset
    }

    @SuppressLint("InflateParams")
    private fun headerView(parent: RecyclerView, position: Int): View {
        val layoutId = callback.getHeaderLayoutId(position)
        return headerViews.getOrPut(layoutId) {
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        }
    }

    private fun measure(parent: ViewGroup, view: View) {
        // The width is fixed to the list's width. The height is left unspecified, so the header
        // takes its own wrapped height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val lp = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, lp.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, lp.height)
        view.measure(childWidth, childHeight)
        // Laid out at the origin because it is never attached; the canvas translation places it.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
