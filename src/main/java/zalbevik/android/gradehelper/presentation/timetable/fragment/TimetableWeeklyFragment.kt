/*
 * Shows a swipeable pager of weeks, where each page is a TimetableFragment covering seven days. A
 * page index maps to a date by counting whole weeks away from the middle page, which stands for
 * the current week. onCreate must fix referenceDate before onCreateView builds the pager, because
 * every date comes from it. Each selected page sends its week's date to the view model shared
 * across the activity. Two fragment results from the activity can jump back to the current week or
 * turn swiping off and on.
 */
package zalbevik.android.gradehelper.presentation.timetable.fragment

import timetable.LessonTimeFormatter

import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.databinding.TimetableWeeklyBinding
import app.livedata.WeekStart

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.elevation.SurfaceColors

import zalbevik.android.gradehelper.MainActivityFragment
import zalbevik.android.gradehelper.utilities.MyApplication

import view.extensions.NightModeUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

class TimetableWeeklyFragment : MainActivityFragment() {

    companion object {
        /**
         * With 730, the middle page is index 365, which leaves 365 weeks (about seven years)
         * reachable on each side of the current week.
         */
        private const val DEFAULT_PAGE_COUNT = 365 * 2
    }

    private lateinit var startOfWeek: WeekStart
    private lateinit var referenceDate: LocalDate
    private var _binding: TimetableWeeklyBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val requireBinding get() = _binding!!

    private lateinit var pagerAdapter: WeekPagerAdapter

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; the
     * lambda runs only when viewModel is first read.
     */
    private val viewModel: DateViewModel by activityViewModels {
        LessonViewModel(
            requireActivity().application,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startOfWeek = LessonTimeFormatter.getStartOfWeek(requireContext())
        // The result is the most recent chosen week-start day on or before today; for example, on
        // a Wednesday it is the previous Sunday or the previous Monday, and on a Monday with a
        // Monday start it is today.
        referenceDate = when (startOfWeek) {
            WeekStart.SUNDAY -> {
                LocalDate.now()
                    .let { date -> if (date.dayOfWeek == DayOfWeek.MONDAY) date.minusDays(1) else date }
                    .with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
            }
            else -> LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TimetableWeeklyBinding.inflate(inflater, container, false)
        val view: View = requireBinding.root

        setupPager()
        // Tied to the view lifecycle, so the listener is dropped with the view; moving to the
        // middle page also fires onPageSelected and resets the pending date.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "home",
            viewLifecycleOwner
        ) { _, _ ->
            requireBinding.pager.currentItem = DEFAULT_PAGE_COUNT / 2
        }
        // If the bundle lacks "is_enabled", getBoolean returns false and swiping is disabled.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "view_pager_scroll_enabled",
            viewLifecycleOwner
        ) { _, result ->
            requireBinding.pager.isUserInputEnabled = result.getBoolean("is_enabled")
        }

        return view
    }

    private fun setupPager() {
        // Built for each view with the view's lifecycle and the fragment's child manager, so a
        // recreated view never gets an adapter that already holds pages.
        pagerAdapter = WeekPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        val root: View = requireBinding.root
        // The surface view is nullable in the binding, so the background is only set when the
        // inflated layout has it.
        requireBinding.surface?.let {
            val backgroundColor = if (NightModeUtils.isNightMode(root.context)) {
                SurfaceColors.SURFACE_1.getColor(root.context)
            } else {
                SurfaceColors.SURFACE_0.getColor(root.context)
            }
            it.setBackgroundColor(backgroundColor)
        }
        requireBinding.pager.apply {
            adapter = pagerAdapter
            // Start in the middle so weeks can be browsed both backwards and forwards
            setCurrentItem(DEFAULT_PAGE_COUNT / 2, false)

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    viewModel.setPendingDate(getDateAt(position))
                }
            })

            // The callback is registered after the first setCurrentItem, so the starting week's
            // date is pushed here directly.
            viewModel.setPendingDate(getDateAt(currentItem))
        }
    }

    private fun getDateAt(position: Int): LocalDate {
        // For example, position 366 gives referenceDate plus one week, and position 0 gives 365
        // weeks earlier.
        val weeksDifference = position - DEFAULT_PAGE_COUNT / 2
        return referenceDate.plusWeeks(weeksDifference.toLong())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held while the fragment lives on.
        _binding = null
    }

    private inner class WeekPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fm, lifecycle) {
        /**
         * The +1 gives an odd count, so index 365 has exactly 365 pages on each side.
         */
        override fun getItemCount(): Int = DEFAULT_PAGE_COUNT + 1

        override fun createFragment(position: Int): Fragment {
            // The arguments are the outer fragment's; the flag is true when it is absent or there
            // are no arguments.
            return TimetableFragment.newInstance(
                getDateAt(position),
                7,
                arguments?.getBoolean("allow_insert_of_lessons", true) ?: true
            )
        }
    }

}
