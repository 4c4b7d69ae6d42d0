package pager

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

/** Card pager set-up: pages narrower than the pager, so the neighbours peek in at the sides. */
object PagerHelper {

    /** Inner padding of the pager (dp): start and end leave room for the neighbours, bottom under the cards. */
    fun setMargins(pager: ViewPager2, startDp: Int, endDp: Int, bottomDp: Int) {
        val density = pager.resources.displayMetrics.density
        pager.setPadding(
            (startDp * density).toInt(), pager.paddingTop,
            (endDp * density).toInt(), (bottomDp * density).toInt() + pager.paddingBottom
        )
    }

    /** Lets the pager's padding show the neighbour pages, with a gap between the pages. */
    fun setup(pager: ViewPager2) {
        pager.clipToPadding = false
        pager.clipChildren = false
        (pager.getChildAt(0) as? RecyclerView)?.apply {
            clipToPadding = false
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
        (pager.parent as? ViewGroup)?.clipChildren = false
        val gap = (8 * pager.resources.displayMetrics.density).toInt()
        pager.setPageTransformer(MarginPageTransformer(gap))
    }
}
