/*
 * Renders one page of a week strip: seven weekday initials and seven day-of-month numbers,
 * starting from the activity-shared currentDate shifted forward by this page's position. Two
 * LiveData observers drive it. The first fills the labels, dims days before currentDate, and makes
 * later days tappable so a tap posts that day to selectedEvent. The second is fed by currentDate
 * combined with selectedDate, and restyles the number cells to mark the selected day. Both
 * observers compute the same first day, so list index i means the same date in each.
 */
package agenda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.billing.AgendaSettingsState
import app.billing.AgendaSettingsViewModelFactory
import app.livedata.ThemeUtils
import app.livedata.combine2
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import timetable.LessonTimeFormatter
import view.extensions.BillingEvent
import view.extensions.StringUtils
import view.extensions.setBackgroundTintColor
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class WeekFragment : Fragment() {
    /**
     * Scoped to the activity, so every page shares one instance and sees the same currentDate and
     * selectedDate. The factory gets the application and its grades repository.
     */
    private val viewModel: AgendaSettingsState by activityViewModels(
        factoryProducer = {
            val app = requireActivity().application
            val repo = (activity?.application as MyApplication).eventRepository
            AgendaSettingsViewModelFactory(app, repo)
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_weekdays, container, false)

        // Gather the 7 weekday TextViews
        val weekdayViews = listOf(
            view.findViewById<TextView>(R.id.monday),
            view.findViewById<TextView>(R.id.tuesday),
            view.findViewById<TextView>(R.id.wednesday),
            view.findViewById<TextView>(R.id.thursday),
            view.findViewById<TextView>(R.id.friday),
            view.findViewById<TextView>(R.id.saturday),
            view.findViewById<TextView>(R.id.sunday)
        )
        // Gather the 7 day-of-month TextViews
        val dayNumberViews = listOf(
            view.findViewById<TextView>(R.id.dayNumber1),
            view.findViewById<TextView>(R.id.dayNumber2),
            view.findViewById<TextView>(R.id.dayNumber3),
            view.findViewById<TextView>(R.id.dayNumber4),
            view.findViewById<TextView>(R.id.dayNumber5),
            view.findViewById<TextView>(R.id.dayNumber6),
            view.findViewById<TextView>(R.id.dayNumber7)
        )

        // This is the page number set by WeekPagerAdapter. With no arguments the fragment shows
        // the base week (offset 0).
        val pageIndex = arguments?.getInt("position") ?: 0
        val weekStart = LessonTimeFormatter.getStartOfWeek(inflater.context)

        // Bind the current (offset-adjusted) week whenever currentDate changes
        viewModel.currentDate.observe(viewLifecycleOwner, Observer { date ->
            if (date == null) return@Observer
            // Example: on page 3, the date is moved three weeks past currentDate, then adjusted
            // with weekStart's previousOrSameAdjuster. Each cell i below then shows that day plus
            // i days.
            val adjustedDate = date.plusWeeks(pageIndex.toLong())
                .with(weekStart.previousOrSameAdjuster)

            weekdayViews.indices.forEach { i ->
                val current = adjustedDate.plusDays(i.toLong())

                // 1) Update weekday label
                weekdayViews.getOrNull(i)?.let { tv ->
                    tv.text = StringUtils.capitalize(WEEKDAY_NARROW_FORMATTER.format(current))
                    // Only days strictly before currentDate are dimmed here. currentDate itself
                    // keeps the layout's color.
                    if (current.isBefore(date)) {
                        tv.setTextColor(
                            ThemeUtils.resolveThemeAttribute(tv.context, R.attr.fontColor2)
                        )
                    }
                }

                // 2) Update day-of-month label + click handler
                dayNumberViews.getOrNull(i)?.let { ntv ->
                    ntv.text = String.format(Locale.getDefault(), "%d", current.dayOfMonth)
                    if (current.isBefore(date)) {
                        ntv.setTextColor(
                            ThemeUtils.resolveThemeAttribute(ntv.context, R.attr.fontColor2)
                        )
                    } else {
                        // Only currentDate and later days get a listener. current is captured
                        // separately for each cell, so a tap posts that cell's own date.
                        ntv.setOnClickListener {
                            viewModel.scrollToDateLive.postValue(BillingEvent(current))
                        }
                    }
                }
            }
        })

        // Highlight the selectedDate whenever it changes (or when today changes)
        viewModel.currentDate
            .combine2(viewModel.selectedDateLive) { today, selected ->
                CombinedTodayAndSelectedDate(today, selected)
            }
            .observe(viewLifecycleOwner, Observer { pair ->
                val today = pair.today ?: return@Observer
                val selDate = pair.selectedDate
                // This must repeat the first observer's calculation exactly, or the highlight
                // would land on a different cell than the date it shows.
                val adjustedDate = today.plusWeeks(pageIndex.toLong())
                    .with(weekStart.previousOrSameAdjuster)

                dayNumberViews.forEachIndexed { i, ntv ->
                    val current = adjustedDate.plusDays(i.toLong())
                    // A match with selectedDate overrides the past/future coloring, applying
                    // fontColor5 and the accent-tinted background.
                    if (current == selDate) {
                        // selected-day style
                        ntv.setTextColor(ThemeUtils.resolveThemeAttribute(ntv.context, R.attr.fontColor5))
                        ntv.setBackgroundResource(R.drawable.selected)
                        ntv.setBackgroundTintColor(ThemeUtils.resolveThemeAttribute(ntv.context, R.attr.accentColor))
                    } else {
                        ntv.background = null
                        // Cells that are not selected fall back to fontColor2 for past days and
                        // fontColor3 for currentDate onward.
                        if (current.isBefore(today)) {
                            ntv.setTextColor(ThemeUtils.resolveThemeAttribute(ntv.context, R.attr.fontColor2))
                        } else {
                            ntv.setTextColor(ThemeUtils.resolveThemeAttribute(ntv.context, R.attr.fontColor3))
                        }
                    }
                }
            })

        return view
    }

    companion object {
        /**
         * Five E letters give the narrow day-of-week form, a single letter such as "M" in English,
         * using the default locale.
         */
        private val WEEKDAY_NARROW_FORMATTER = DateTimeFormatter.ofPattern("EEEEE")
    }
}
