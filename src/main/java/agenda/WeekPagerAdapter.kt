/*
 * Supplies WeekFragment pages to a ViewPager2 and hands each one its position as a week offset.
 */
package agenda

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class WeekPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    override fun createFragment(position: Int): Fragment {
        return WeekFragment().apply {
            // The key must match the one WeekFragment reads. Position 0 is the base week, and each
            // higher page is one week later.
            arguments = Bundle().apply { putInt("position", position) }
        }
    }

    override fun getItemCount(): Int {
       // Allow endless scrolling by using a large number
       return Integer.MAX_VALUE
    }
}
