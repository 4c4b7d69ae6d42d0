/*
 * Supplies one ScheduleFragment per agenda page to a ViewPager2. setEvents counts the upcoming
 * dates (event dates plus today and tomorrow, from today on, capped at 14) and the overdue events,
 * then refreshes the pager. getItemCount adds one extra page when overdue events exist.
 * createFragment passes the page position and the tablet flag as arguments, which the fragment
 * uses to choose its page.
 */
package agenda

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import zalbevik.android.gradehelper.realm.RealmEvent
import java.time.LocalDate

class SchedulePagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    companion object
    
    private var inTabletUi = false
    private var eventCount = 0
    private var overdueCount = 0

    override fun createFragment(position: Int): Fragment {
        val fragment = ScheduleFragment()
        // Arguments are read back by key in ScheduleFragment, so these key strings must match
        // there.
        fragment.arguments = Bundle().apply {
            putInt("position", position)
            putBoolean("isInTabletUi", inTabletUi)
        }
        return fragment
    }

    fun setEvents(
        eventsByDate: Map<LocalDate, List<RealmEvent>>,
        overdue: List<RealmEvent>,
        inTabletUi: Boolean
    ) {
        this.inTabletUi = inTabletUi

        val dates = eventsByDate.keys
            .toMutableSet()
            .apply {
                // Always include today and tomorrow
                for (i in 0L..1L) add(LocalDate.now().plusDays(i))
            }
            .filter { it >= LocalDate.now() }
            .toList()
        // Only the window's size is kept; with 20 upcoming dates eventCount becomes 14.
        val dateSpan = makeWindow(dates, 0, 14)
        this.eventCount = dateSpan.size
        this.overdueCount = overdue.size
        
        // Refreshes everything because both the page count and the tablet flag may have changed.
        notifyDataSetChanged()
    }
    
    /**
     * Example: 3 dates and 2 overdue events give 4 pages, with the overdue page first.
     */
    override fun getItemCount(): Int
        = eventCount + if (overdueCount > 0) 1 else 0
    
}
