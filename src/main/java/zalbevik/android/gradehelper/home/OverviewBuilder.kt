/*
 * Builds the ordered list of cards for the home overview, covering today, tomorrow and the six
 * days after that. buildOverviewItems reads the clock once into date and dateTime, then appends
 * items in display order. It uses private helpers that pick lessons from the timetable and events
 * by date. Every item subclass reports a distinct view type and answers two questions: isSameItem
 * says whether two items are the same entry, and areContentsTheSame says whether its shown data
 * changed. Item ids such as "agenda-today" or "title-3" stay the same from one build to the next,
 * so a rebuilt list can be matched against the previous one.
 */
package zalbevik.android.gradehelper.home

import android.app.Activity
import android.content.Context
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import premium.PremiumManager
import preferences.AppPreferences
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import app.livedata.WeekStart
import view.extensions.capitalizeFirst as capitalized
import app.livedata.toMinuteOfDay
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

object OverviewBuilder {

    /**
     * Returns the items in the order they are shown. The premium item appears only when neither
     * flag nor preference hides it and the user is not premium. Today's section shows current
     * lessons, then remaining lessons, then the agenda. Tomorrow always gets a schedule item, even
     * when it is empty.
     */
    fun buildOverviewItems(
        context: Activity,
        events: List<RealmEvent>,
        lessons: List<Lesson>,
        timetable: Timetable?,
        holidays: List<Holiday>,
        isPremiumDismissed: Boolean,
        isPremiumFeatureAllowed: Boolean
    ): List<OverviewItem> {
        val prefs = AppPreferences.getPreferences(context)
        val locale = MyApplication.getLocale(context)
        val shortDateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(locale)
        val dayFormatter = DateTimeFormatter.ofPattern("EEEE", locale)
        // weekStart is passed to every lesson lookup, so all days in the list are resolved against
        // the same week start.
        val weekStart = LessonTimeFormatter.getStartOfWeek(context)
        val dateTime = LocalDateTime.now()
        val date = LocalDate.now()
        val tomorrow = date.plusDays(1)
        val entries = mutableListOf<OverviewItem>()
        if (isPremiumFeatureAllowed) {
            entries += PaddingItem()
        }

        // Has seven counts, index 0 being today. For example, one event today and two the day
        // after tomorrow give [1, 0, 2, 0, 0, 0, 0]. A week with no events at all shows a spacer
        // instead of the chart. This also means ChartItem never receives an empty array here.
        val spreadToday = countEventsPerDay(events, date)
        if (spreadToday.any { it > 0 }) {
            entries += ChartItem(spreadToday)
        } else {
            entries += SpacerItem()
        }

        val isPremium = PremiumManager.isPremium(context)
        val isOverviewPremiumDismissed = prefs.getBoolean("pref_overview_premium_dismissed", false)
        if (!isPremiumDismissed && !isPremium && !isOverviewPremiumDismissed) {
            entries += PremiumItem()
        }

        entries += TitleItem(
            "title-today",
            context.getString(R.string.today),
            shortDateFormatter.format(date),
            TitleItem.TitleStyle.BIG
        )

        // Yields nothing unless the timetable uses HOUR granularity, so for period or missing
        // timetables no single-lesson cards are shown.
        getCurrentHourLessons(lessons, dateTime, timetable, holidays, weekStart).forEach {
            entries += LessonItem(context, it, dateTime.toLocalDate(), locale)
        }

        // Unlike tomorrow's schedule, today's schedule card is skipped when no lessons remain, for
        // example after the last lesson has started.
        getRemainingLessons(lessons, dateTime, timetable, holidays, weekStart).also { remainingLessons ->
            if (remainingLessons.isNotEmpty())
                entries += ScheduleItem(
                    "schedule-today",
                    context.getString(R.string.schedule_today),
                    dateTime.toLocalDate(),
                    remainingLessons,
                    timetable?.timeFormat ?: Timetable.Granularity.getDefault()
                )
        }

        entries += AgendaItem(
            "agenda-today",
            context.getString(R.string.agenda_today),
            filterEventsByDate(events, date),
            true
        )

        entries += TitleItem(
            "title-tomorrow",
            context.getString(R.string.tomorrow),
            shortDateFormatter.format(tomorrow),
            TitleItem.TitleStyle.BIG
        )

        entries += AgendaItem(
            "agenda-tomorrow",
            context.getString(R.string.agenda_today),
            filterEventsByDate(events, tomorrow),
            true
        )

        val schedule = getLessonsForDate(lessons, tomorrow, timetable, holidays, weekStart)
        entries += ScheduleItem(
            "schedule-tomorrow",
            context.getString(R.string.schedule_tomorrow),
            tomorrow,
            schedule,
            timetable?.timeFormat ?: Timetable.Granularity.getDefault()
        )

        (1L until 7L).forEach {
            // The offset "it" runs from 1 to 6, so the days covered are tomorrow+1 to tomorrow+6,
            // which is two to seven days from today. The offset is built into every item id so
            // each day's cards keep stable ids.
            val day = tomorrow.plusDays(it)
            val dayCapitalized = dayFormatter.format(day).capitalized()
            val formattedDate = shortDateFormatter.format(day).capitalized()
            val eventsForSpecificDay = filterEventsByDate(events, day)
            val lessonsForSpecificDay = getLessonsForDate(lessons, day, timetable, holidays, weekStart)

            entries += TitleItem("title-$it", dayCapitalized, formattedDate, TitleItem.TitleStyle.BIG)

            // A day with neither lessons nor events gets only its title and one image, and the
            // return skips the rest of this day's cards.
            if (eventsForSpecificDay.isEmpty() && lessonsForSpecificDay.isEmpty()) {
                entries += ImageItem("small-$it", R.drawable.blob_1)
                return@forEach
            }

            lessonsForSpecificDay.forEach { lesson ->
                entries += DatedLessonItem(
                    lesson,
                    day,
                    timetable?.timeFormat ?: Timetable.Granularity.getDefault()
                )
            }

            // When a day has lessons and events, an image separates the lesson cards from the
            // agenda. A day with lessons but no events ends with a different image instead.
            // Agendas for these days are built with isAllDay false, while today and tomorrow use
            // true.
            if (eventsForSpecificDay.isNotEmpty()) {
                if (lessonsForSpecificDay.isNotEmpty())
                    entries += ImageItem("empty-1-${it}", R.drawable.blob_2)
                entries += AgendaItem(
                    "agenda-$it",
                    context.getString(R.string.agenda_today),
                    eventsForSpecificDay,
                    false
                )
            } else {
                entries += ImageItem("empty-2-$it", R.drawable.blob_3)
            }
        }

        return entries
    }

    /**
     * Returns an empty list when there is no timetable. Otherwise it sorts the lessons for the
     * date by start period on PERIOD timetables, or by start minutes on any other. sortedBy places
     * lessons with a null key before all others.
     */
    private fun getLessonsForDate(
        lessons: List<Lesson>,
        date: LocalDate,
        timetable: Timetable?,
        holidays: List<Holiday>,
        weekStart: WeekStart
    ): List<LessonWithOccurrenceIdAndDate> {
        return timetable?.let {
            LessonTimeFormatter.getLessonsForDate(lessons, date, it, holidays, weekStart)
                .sortedBy { lesson ->
                    // Period timetables are ordered by period number, others by start time
                    when (it.timeFormat) {
                        Timetable.Granularity.PERIOD -> lesson.getStartPeriod()?.toLong()
                        else -> lesson.getStartMinutes()
                    }
                }
        } ?: emptyList()
    }

    /**
     * Keeps today's lessons whose span includes the current minute at both ends. A missing start
     * or end counts as open on that side. For example, a lesson from 480 to 525 is kept at minute
     * 525 and dropped at 526.
     */
    private fun getCurrentHourLessons(
        lessons: List<Lesson>,
        dateTime: LocalDateTime,
        timetable: Timetable?,
        holidays: List<Holiday>,
        weekStart: WeekStart
    ): List<LessonWithOccurrenceIdAndDate> {
        // Despite its name, this holds today's date; the time of day is only used through
        // toMinuteOfDay below.
        val currentHour = dateTime.toLocalDate()

        if (timetable?.timeFormat != Timetable.Granularity.HOUR)
            return emptyList()

        return getLessonsForDate(lessons, currentHour, timetable, holidays, weekStart)
            .toMutableList()
            .apply {
                val minuteOfDay = dateTime.toMinuteOfDay()
                retainAll { (it.getStartMinutes() ?: Long.MIN_VALUE) <= minuteOfDay && (it.getEndMinutes() ?: Long.MAX_VALUE) >= minuteOfDay }
            }.toList()
    }

    private fun getRemainingLessons(lessons: List<Lesson>, dateTime: LocalDateTime, timetable: Timetable?, holidays: List<Holiday>, weekStart: WeekStart): List<LessonWithOccurrenceIdAndDate> {
        // Period timetables have no minute times to compare, so the whole day's lessons are
        // returned.
        if (timetable?.timeFormat == Timetable.Granularity.PERIOD) {
            return getLessonsForDate(lessons, dateTime.toLocalDate(), timetable, holidays, weekStart)
        }

        return getLessonsForDate(lessons, dateTime.toLocalDate(), timetable, holidays, weekStart)
            .toMutableList()
            .apply {
                // Drops any lesson that started before the current minute, including one in
                // progress. A lesson with no start minutes is treated as Long.MIN_VALUE and is
                // always dropped. For example, at minute 601 a lesson starting at 600 is removed
                // and one starting at 601 is kept.
                removeAll { (it.getStartMinutes() ?: Long.MIN_VALUE) < dateTime.toMinuteOfDay() }
            }.toList()
    }

    private fun filterEventsByDate(list: List<RealmEvent>, date: LocalDate): List<RealmEvent> {
        return list.filter { date.isEqual(it.date) }
    }

    /**
     * Counts events for start and the six following days, comparing each event's date with
     * isEqual. Counts are stored as floats for the chart.
     */
    private fun countEventsPerDay(events: List<RealmEvent>, start: LocalDate): FloatArray {
        return (0L until 7L).map { dayOffset ->
            (events.count { start.plusDays(dayOffset).isEqual(it.date) }).toFloat()
        }.toFloatArray()
    }

    /**
     * Each subclass returns a fixed view type: 0 padding, 1 schedule, 2 agenda, 3 title, 4 lesson,
     * 5 chart, 6 spacer, 7 image, 8 dated lesson, 9 premium. Changing one also changes how items
     * are matched across lists.
     */
    abstract class OverviewItem {
        abstract fun getViewType(): Int
        abstract fun areContentsTheSame(other: OverviewItem): Boolean
        abstract fun isSameItem(other: OverviewItem): Boolean
    }

    class AgendaItem(
        private val itemId: String,
        val title: String,
        val events: List<RealmEvent>,
        val isAllDay: Boolean
    ) : OverviewItem() {
        private val viewType = 2

        override fun getViewType(): Int {
            return viewType
        }

        /**
         * Compares the events with list equality, element by element in order, so a reordered
         * event list counts as changed.
         */
        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return other is AgendaItem &&
                    other.title == title &&
                    other.events == events &&
                    other.isAllDay == isAllDay
        }

        /**
         * Identity rests only on itemId, so the today and tomorrow agendas stay distinct even when
         * they hold the same events.
         */
        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType() && other is AgendaItem &&
                    other.itemId == itemId
        }
    }

    class ChartItem(
        val dataSet: FloatArray
    ) : OverviewItem() {
        private val viewType = 5
        /**
         * Sum of all data set values, truncated to an int. For example, [1, 0, 2, 0, 0, 0, 0]
         * gives 3.
         */
        val total: Int

        init {
            // The sum is seeded from the first element, so an empty array is rejected before
            // indexing.
            if (dataSet.isEmpty()) {
                throw UnsupportedOperationException("Empty array can't be reduced.")
            }
            var sum = dataSet[0]
            for (index in 1 until dataSet.size) {
                sum += dataSet[index]
            }
            total = sum.toInt()
        }

        override fun getViewType(): Int {
            return viewType
        }

        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return other is ChartItem &&
                    dataSet.contentEquals(other.dataSet)
        }

        /**
         * Any two chart items count as the same entry, since the builder adds at most one per
         * list.
         */
        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType()
        }
    }

    private class SpacerItem : OverviewItem() {
        private val viewType = 6

        override fun getViewType(): Int {
            return viewType
        }

        /**
         * A spacer has no data, so two spacers never differ in content.
         */
        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return true
        }

        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType()
        }
    }

    class DatedLessonItem(
        val lesson: LessonWithOccurrenceIdAndDate,
        private val date: LocalDate,
        val timeFormat: Timetable.Granularity
    ) : OverviewItem() {
        private val viewType = 8

        /**
         * Identity uses the occurrence id together with the lesson id, not the date or the view
         * type. The date matters only in areContentsTheSame.
         */
        override fun isSameItem(other: OverviewItem): Boolean {
            return lesson.occurrenceId == (other as? DatedLessonItem)?.lesson?.occurrenceId &&
                    lesson.lesson.id == (other as? DatedLessonItem)?.lesson?.lesson?.id
        }

        override fun getViewType(): Int {
            return viewType
        }

        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return other is DatedLessonItem &&
                    other.lesson == lesson &&
                    other.date == date &&
                    other.timeFormat == timeFormat
        }
    }

    class ImageItem(
        private val itemId: String?,
        val resId: Int
    ) : OverviewItem() {
        private val viewType = 7

        override fun getViewType(): Int {
            return viewType
        }

        /**
         * Only the drawable is compared, so a change of itemId alone does not count as a content
         * change.
         */
        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return other is ImageItem &&
                    other.resId == this.resId
        }

        /**
         * itemId may be null, and two image items with null ids count as the same entry.
         */
        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType() &&
                    (other as? ImageItem)?.itemId == this.itemId
        }

    }

    class LessonItem(
        context: Context,
        val lesson: LessonWithOccurrenceIdAndDate,
        private val date: LocalDate,
        locale: Locale
    ) : OverviewItem() {
        private val occurrenceId = lesson.occurrenceId
        /**
         * Formatted once, at construction, with the given context and locale. A later change in
         * locale needs a new item. The other display properties below are read from the lesson on
         * each access.
         */
        val subtitle = LessonTimeFormatter.formatLesson(
            context,
            lesson,
            lesson.getTimetableType(),
            locale
        )
        private val viewType = 4

        /**
         * The subject's name takes precedence over the lesson's own title.
         */
        val title
            get() = subject?.name ?: lesson.lesson.title

        val subject: Subject?
            get() = lesson.lesson?.subject

        /**
         * The subject's colour wins, and the lesson's own colour is used only when the subject or
         * its colour is null.
         */
        val color
            get() = lesson.lesson?.subject?.color ?: lesson.lesson?.color

        val location
            get() = lesson.lesson?.room

        val lessonId
            get() = lesson.lesson?.id

        /**
         * Minute times are exposed only for HOUR timetables. For any other granularity start and
         * end are null, so they do not affect content comparison.
         */
        val start
            get() = if (lesson.getTimetableType() == Timetable.Granularity.HOUR)
                lesson.getStartMinutes()
            else null

        val end
            get() = if (lesson.getTimetableType() == Timetable.Granularity.HOUR)
            lesson.getEndMinutes()
        else null

        override fun getViewType(): Int {
            return viewType
        }

        override fun isSameItem(other: OverviewItem): Boolean {
            return when {
                // Identity needs the same lesson id and the same occurrence id, so repeats of one
                // lesson are separate entries.
                other.getViewType() == getViewType() && other is LessonItem -> {
                    other.lessonId == lessonId
                            && other.occurrenceId == occurrenceId
                }
                else -> false
            }
        }

        /**
         * Compares exactly the values the card shows: title, colour, location, subtitle, start and
         * end.
         */
        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return when (other) {
                is LessonItem -> {
                    other.title == title
                            && other.color == color
                            && other.location == location
                            && other.subtitle == subtitle
                            && other.start == start
                            && other.end == end
                }
                else -> false
            }
        }
    }

    private class PaddingItem : OverviewItem() {
        private val viewType = 0

        override fun getViewType(): Int {
            return viewType
        }

        /**
         * Padding carries no data, so any two padding items have equal contents.
         */
        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return true
        }

        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType()
        }
    }

    private class PremiumItem : OverviewItem() {
        private val viewType = 9

        override fun getViewType(): Int {
            return viewType
        }

        /**
         * The premium card carries no data, so any two premium cards have equal contents.
         */
        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return true
        }

        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType()
        }
    }

    class ScheduleItem(
        private val itemId: String,
        val title: String?,
        val date: LocalDate,
        val lessons: List<LessonWithOccurrenceIdAndDate>,
        val timeFormat: Timetable.Granularity
    ) : OverviewItem() {
        private val viewType = 1

        override fun getViewType(): Int = viewType

        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return other is ScheduleItem &&
                    other.title == title &&
                    other.date == date &&
                    other.lessons == lessons &&
                    other.timeFormat == timeFormat
        }

        /**
         * The id tells the today and tomorrow schedules apart, because both share one view type.
         */
        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType() && other is ScheduleItem &&
                    other.itemId == itemId
        }
    }

    class TitleItem(
        private val itemId: String,
        private val title: String?,
        private val subtitle: String?,
        private val mStyle: TitleStyle
    ) : OverviewItem() {
        private val viewType = 3

        /**
         * A null title reads as an empty string, so null and "" compare equal in
         * areContentsTheSame.
         */
        val titleText: String
            get() = title ?: ""

        val subtitleText: String
            get() = subtitle ?: ""

        override fun getViewType(): Int {
            return viewType
        }

        override fun areContentsTheSame(other: OverviewItem): Boolean {
            return other is TitleItem &&
                    other.titleText == titleText &&
                    other.subtitleText == subtitleText &&
                    other.mStyle == mStyle
        }

        override fun isSameItem(other: OverviewItem): Boolean {
            return other.getViewType() == getViewType() && other is TitleItem &&
                    other.itemId == itemId
        }

        /**
         * The builder only uses BIG.
         */
        enum class TitleStyle {
            BIG, MEDIUM
        }
    }
}
