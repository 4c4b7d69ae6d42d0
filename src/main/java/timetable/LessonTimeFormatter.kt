/*
 * Turns lesson times, periods and rotation positions into display text, and works out which
 * lessons fall on a given date. formatTimeRange is the shared formatter behind formatLesson and
 * formatOccurrence. It picks weekday names or ordinal periods according to Granularity. The
 * calendar half computes a shift timetable's day index (computeCycleIndex) and a weekly
 * timetable's week position (computeWeekOfPeriod), both skipping holidays flagged pushSchedule.
 * getLessonsForDate combines those with each lesson's single, pattern-based and rotation
 * occurrences, then sorts the result with LessonTimeComparator.
 */
package timetable

import android.content.Context

import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.RecurringPattern.RecurringType
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.realm.Timetable.Granularity
import zalbevik.android.gradehelper.realm.Timetable.TimetableType
import zalbevik.android.gradehelper.utilities.MyApplication

import java.time.DateTimeException
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.time.temporal.TemporalAdjusters.nextOrSame

import java.util.Locale

import kotlin.math.abs
import kotlin.math.floor

import app.livedata.OrdinalFormatter
import app.livedata.WeekStart
import app.livedata.WeekdayText

import preferences.AppPreferences
import preferences.AppPreferences.RotationSchedule


object LessonTimeFormatter {
    /**
     * Treats start and end as minute counts, and a negative span yields null. Example: start 480
     * and end 615 give 135 minutes, so hours = floor(135 / 60) = 2 and minutes = 15, printed with
     * the localized hour and minute abbreviations.
     */
    fun formatDuration(context: Context, start: Long, end: Long, locale: Locale): String? {
        val duration = end - start
        if (duration < 0) return null
        // Spans from 0 to 59 show minutes only, so a zero hour part is never printed.
        if (duration < 60)
            return String.format(
                locale, "%d%s",
                duration, context.getString(R.string.abbr_minute)
            )
        val minutes = duration % 60
        val hours = floor(duration / 60f).toLong()
        return String.format(
            locale, "%d%s %d%s",
            hours, context.getString(R.string.abbr_hour), minutes,
            context.getString(R.string.abbr_minute)
        )
    }

    /**
     * Reads the rotation style preference and falls back to numbered when it is unset or null. A
     * lettered schedule maps the zero-based index through toLetterLabel (0 -> A). Otherwise the
     * label is the one-based number (0 -> 1).
     */
    fun formatRotationLabel(i: Int, context: Context): String {
        val preferences = AppPreferences.getPreferences(context)
        val rotationSchedulePref = preferences.getString(
            "timetable_rotation_schedule",
            "numbered"
        )
        if (RotationSchedule.fromKey(
                rotationSchedulePref ?: "numbered"
            ) == RotationSchedule.LETTERED
        )
            return toLetterLabel(i)
        else
            return (i + 1).toString()
    }

    fun formatWeekNumber(context: Context, weekNumber: Int, numberOfWeeks: Int, short: Boolean = false): String {
        // weekNumber is zero-based: the modulo wraps it into the cycle and +1 makes it one-based,
        // e.g. weekNumber 5 with 2 weeks gives 5 % 2 + 1 = 2. numberOfWeeks must be positive,
        // since zero makes the remainder throw ArithmeticException.
        val weekNumberInPeriod = weekNumber % numberOfWeeks + 1
        return context.getString(
            if (short) R.string.timetable_weeknumber_short else R.string.timetable_weeknumber,
            weekNumberInPeriod.toString()
        )
    }

    /**
     * Formats only the start of a slot. For HOUR, start is passed to WeekdayText.formatMinuteOfDay as
     * an Int. For PERIOD, the ordinal of startPeriod is put into the period_enumerated_item
     * template. A null value for the active format gives an empty string.
     */
    fun formatTimeSpec(
        context: Context, start: Long?, startPeriod: Int?,
        timeFormat: Granularity, locale: Locale
    ): String {
        return when (timeFormat) {
            Granularity.HOUR ->
                if (start != null)
                    WeekdayText.formatMinuteOfDay(context, locale, start.toInt())
                else ""
            Granularity.PERIOD -> {
                if (startPeriod != null) {
                    val textResId = R.string.period_enumerated_item
                    var textStr = context.getString(textResId)
                    textStr = String.format(
                        textStr,
                        OrdinalFormatter.formatOrdinal(startPeriod, locale)
                    )
                    textStr
                } else ""
            }
        }
    }

    fun formatLesson(
        context: Context, lesson: LessonWithOccurrenceIdAndDate,
        timeFormat: Granularity, locale: Locale
    ): String {
        return formatTimeRange(
            context, lesson.getStartMinutes(), lesson.getEndMinutes(),
            lesson.getStartPeriod(), lesson.getEndPeriod(), timeFormat, locale
        )
    }

    /**
     * Passes the occurrence's minute and period bounds straight to formatTimeRange, so missing
     * bounds follow that method's rules.
     */
    fun formatOccurrence(
        context: Context, occurrence: LessonOccurrence,
        timeFormat: Granularity, locale: Locale
    ): String {
        return formatTimeRange(
            context, occurrence.timeStartInMinutes, occurrence.timeEndInMinutes,
            occurrence.timeStartInPeriods, occurrence.timeEndInPeriods, timeFormat, locale
        )
    }

    /**
     * Builds text for both ends first, then picks a layout. A missing or blank start gives the
     * warning_undefined string, and a missing end returns the start alone. Setting keepArrow to
     * true swaps the arrow separator for a hyphen.
     */
    fun formatTimeRange(
        context: Context, start: Long? = null, end: Long? = null,
        startPeriod: Int? = null, endPeriod: Int? = null, timeFormat: Granularity,
        locale: Locale, keepArrow: Boolean = false
    ): String {
        // Only the fields for the chosen granularity are read, so the pair for the other format
        // may be null without effect.
        val (startStr, endStr) = when (timeFormat) {
            Granularity.HOUR ->
                Pair(
                    start?.let { WeekdayText.formatMinuteOfDay(context, locale, it.toInt()) },
                    end?.let { WeekdayText.formatMinuteOfDay(context, locale, it.toInt()) }
                )
            Granularity.PERIOD -> Pair(
                startPeriod?.let { v ->
                    OrdinalFormatter.formatOrdinal(
                        v,
                        locale
                    )
                },
                endPeriod?.let { v ->
                    OrdinalFormatter.formatOrdinal(
                        v,
                        locale
                    )
                }
            )
        }
        if (startStr.isNullOrBlank())
            return context.getString(R.string.warning_undefined)
        // Without an end only the start is shown
        if (endStr.isNullOrBlank())
            return startStr
        return when (timeFormat) {
            Granularity.HOUR -> {
                val sequence = if (keepArrow) "-" else " ➔ "
                "${startStr} $sequence ${endStr}"
            }
            Granularity.PERIOD -> {
                val mask = context.getString(R.string.period_enumerated_item)
                // Equal ordinals collapse to one, e.g. periods 2 and 2 fill the template with a
                // single ordinal. Different ordinals are joined with the separator first, so the
                // template's one slot wraps the whole range.
                val period =
                    if (startStr == endStr) startStr
                    else "$startStr ${if (keepArrow) "-" else " ➔ "} $endStr"
                String.format(mask, period ?: "")
            }
        }
    }

    /**
     * Steps forward one week at a time from now, computing each week's rotation position, and
     * returns the first week whose position equals weekNumber. Returns null when nothing matches
     * within 520 tries, including when computeWeekOfPeriod gives -1 for every week. Weeks closed
     * by a pushSchedule holiday give -1 and are passed over.
     */
    fun findDateOfWeekNumber(
        now: LocalDate,
        weekNumber: Int,
        startWeekDate: LocalDate,
        referenceWeek: Int,
        numberOfWeeks: Int,
        startOfWeek: WeekStart,
        holidays: List<Holiday>
    ): LocalDate? {
        for (i in 0 until 520) { // Up to 520 weeks ahead (about ten years)
            val currentStart =
                try {
                    now.plusWeeks(i.toLong())
                } catch (e: DateTimeException) {
                    // Adding weeks beyond the supported date range throws, so the date is clamped
                    // to LocalDate.MAX and the loop keeps going.
                    LocalDate.MAX
                }
            val currentWeekNumber = computeWeekOfPeriod(
                currentStart, startWeekDate, referenceWeek, numberOfWeeks,
                startOfWeek, holidays
            )
            if (weekNumber == currentWeekNumber)
                // The match is returned as the first day of that week according to startOfWeek,
                // not as now plus i weeks.
                return currentStart.with(startOfWeek.previousOrSameAdjuster)
        }
        return null
    }

    fun getStartOfWeek(context: Context): WeekStart {
        val preferences = AppPreferences.getPreferences(context)
        val defaultValue = 0
        val startOfWeek = preferences.getInt(
            "calendar_start_of_week",
            defaultValue
        )
        // A stored 1 forces Monday and a stored 2 forces Sunday. The default 0, or any other
        // value, derives the week start from the app locale.
        return when (startOfWeek) {
            1 -> WeekStart.MONDAY
            2 -> WeekStart.SUNDAY
            else -> WeekStart.fromLocale(MyApplication.getLocale(context))
        }
    }

    fun getCycleIndex(
        query: LocalDate, timetable: Timetable, holidays: List<Holiday>
    ): Int {
        // shiftDaysOfWeek is turned into a set because computeCycleIndex looks days up in it on
        // every step.
        return computeCycleIndex(
            query, timetable.shiftDaysOfWeek.toSet(),
            timetable.shiftStartDay, timetable.shiftNumberOfDays, holidays
        )
    }

    /**
     * Counts school days between the first valid rotation day and query, then wraps the count into
     * the range 0 until numberOfDays. Days of week are ISO values, 1 for Monday to 7 for Sunday.
     * Only holidays with pushSchedule pause the count. Returns -1 when query is not a rotation
     * weekday or falls inside such a holiday.
     */
    fun computeCycleIndex(
        query: LocalDate,
        daysOfWeek: Set<Int>,
        startDay: LocalDate,
        numberOfDays: Int,
        holidays: List<Holiday>
    ): Int {
        // Returns true if the epoch day is within any of the given holidays
        fun isDateInHolidays(epochDay: Long, holidays: List<Holiday>): Boolean {
            // Both holiday bounds are inclusive.
            return holidays.any { epochDay >= it.startDate.toEpochDay() && epochDay <= it.endDate.toEpochDay() }
        }

        // Advances the date to the next allowed day.
        fun advanceToNextAllowedDay(startDate: LocalDate, allowedDays: Set<Int>): LocalDate {
            var current = startDate
            // Try up to 7 days ahead to find an allowed day-of-week.
            for (i in 0 until 7) {
                if (allowedDays.contains(current.dayOfWeek.value)) return current
                current = current.plusDays(1)
            }
            // With no allowed day among the next seven, the original date comes back unchanged.
            return startDate
        }

        // Get the start day from shiftStartDay.
        var currentStartDay = startDay

        // Days outside the rotation have no cycle index.
        if (!daysOfWeek.contains(query.dayOfWeek.value)) {
            return -1
        }

        val lockedHolidays = holidays
            .filter { it.pushSchedule }
        if (lockedHolidays.isNotEmpty()) {
            // Days within a schedule-pushing holiday have no cycle index.
            for (h in lockedHolidays) {
                if (query >= h.startDate && query <= h.endDate) {
                    return -1
                }
            }
        }
        // Moves the anchor to the first allowed weekday on or after startDay, e.g. a Saturday
        // start with Monday to Friday allowed becomes the next Monday. This cannot loop, because
        // the early return above means daysOfWeek contains at least the query's weekday.
        currentStartDay = advanceToNextAllowedDay(currentStartDay, daysOfWeek)

        var holidayFilter = lockedHolidays
            .filter { h -> currentStartDay >= h.startDate && currentStartDay <= h.endDate }
        // If the date is within a holiday, find the next valid day after the last holiday.
        while (holidayFilter.isNotEmpty()) {
            // Jumps past the latest-ending holiday covering the anchor, then checks again, since
            // the new day may land in another overlapping or adjacent holiday.
            val lastHoliday = holidayFilter.reduce { a, b -> if (a.endDate >= b.endDate) a else b }
            currentStartDay = advanceToNextAllowedDay(lastHoliday.endDate.plusDays(1), daysOfWeek)
            holidayFilter = lockedHolidays
                .filter { h -> currentStartDay >= h.startDate && currentStartDay <= h.endDate }
        }

        // At this point, currentStartDay is a valid (non-holiday) date.
        var current = currentStartDay
        var dow = current.dayOfWeek.value
        var epochDay: Long = current.toEpochDay()
        var validDays = 0

        // The anchor is index 0. stepDay is +1 or -1 from the sign of the distance. Each valid day
        // reached going forward adds one, and each valid day reached going back subtracts one,
        // including the query itself. For example, a valid query one day before the anchor ends at
        // -1.
        if (current != query) {
            val diff = ChronoUnit.DAYS.between(current, query)
            val stepDay = diff / abs(diff)

            // Loop until we reach the target date.
            while (current != query) {
                if (stepDay > 0) {
                    // Move one day forward.
                    current = current.plusDays(1)
                    epochDay += 1
                    // dow and epochDay move in step with current so the checks need no date
                    // recomputation. The weekday wraps from 7 back to 1, and from 1 back to 7 when
                    // going back.
                    dow += 1
                    if (dow > 7) {
                        dow -= 7
                    }
                    if (daysOfWeek.contains(dow) && !isDateInHolidays(epochDay, lockedHolidays))
                        validDays += 1
                } else {
                    // Move one day back.
                    current = current.minusDays(1)
                    epochDay -= 1
                    dow -= 1
                    if (dow < 1) {
                        dow += 7
                    }
                    if (daysOfWeek.contains(dow) && !isDateInHolidays(epochDay, lockedHolidays))
                        validDays -= 1
                }
            }
        }
        // Adding numberOfDays before the second modulo keeps negative counts in range, e.g.
        // validDays -2 with 3 days gives (-2 % 3 + 3) % 3 = 1. numberOfDays of zero throws
        // ArithmeticException.
        return (validDays % numberOfDays + numberOfDays) % numberOfDays
    }

    fun getWeekOfPeriod(
        query: LocalDate, timetable: Timetable,
        startOfWeek: WeekStart, holidays: List<Holiday>
    ): Int {
        // timetable.startWeek is the position that the week holding startWeekDate takes.
        return computeWeekOfPeriod(
            query, timetable.startWeekDate, timetable.startWeek, timetable.numberOfWeeks,
            startOfWeek, holidays
        )
    }

    /**
     * Returns the zero-based position of query's week in a cycle of numberOfWeeks, where the week
     * holding startWeekDate has position startWeek. Weeks whose Monday to Friday fall entirely
     * inside a pushSchedule holiday are left out of the count. A query in such a week returns -1.
     * Invalid arguments or a DateTimeException also give -1.
     */
    fun computeWeekOfPeriod(
        query: LocalDate,
        startWeekDate: LocalDate,
        startWeek: Int, numberOfWeeks: Int,
        startOfWeek: WeekStart,
        holidays: List<Holiday>
    ): Int {
        // Bad arguments are reported by printing an exception's stack trace, not by throwing.
        if (startWeek < 0 || numberOfWeeks <= 0) {
            val fail: DateTimeException =
                if (startWeek < 0)
                    DateTimeException("Invalid start of week: " + startWeek)
                else
                    DateTimeException("Invalid number of weeks: " + numberOfWeeks)
            fail.printStackTrace()
            return -1
        }
        try {
            val adjuster = TemporalAdjusters.previousOrSame(startOfWeek.firstDayOfWeek)
            val lockedHolidays = holidays
                .filter { it.pushSchedule }
            // Weeks whose school days all fall inside a schedule-pushing holiday
            val closedSchoolWeeks: MutableList<LocalDate> = mutableListOf()
            lockedHolidays.forEach {
                // Each holiday is walked in whole weeks, from the week start on or before its
                // start date to the week start on or before its end date.
                var iter = it.startDate.with(adjuster)
                val end = it.endDate.with(adjuster)
                val weeks = mutableListOf<LocalDate>()
                while (iter <= end) {
                    val week = getWeekdays(iter)
                    // A week counts as closed only when all five weekdays are inside the holiday.
                    // Duplicates from overlapping holidays disappear in the set built below.
                    if (week.all { d -> d >= it.startDate && d <= it.endDate })
                        weeks.add(iter)
                    iter = iter.plusDays(7)
                }
                closedSchoolWeeks.addAll(weeks)
            }
            val closedSchoolWeeksSet = closedSchoolWeeks.toSet()
            var referenceWeek = startWeekDate.with(adjuster)
            // A closed reference week moves the reference to the next open week.
            while (closedSchoolWeeksSet.contains(referenceWeek)) {
                referenceWeek = referenceWeek.plusWeeks(1)
            }

            val startWeekDate = query.with(adjuster)
            if (closedSchoolWeeksSet.contains(startWeekDate)) {
                return -1
            }
            val referenceDate = referenceWeek.with(adjuster)
            val isBeforeReference = startWeekDate <= referenceDate
            // Counts the closed weeks between the reference and query weeks, bounds included.
            // These are removed from the raw week distance: query 4 weeks after the reference with
            // one closed week gives 4 - 1 = 3, and 4 weeks before gives -4 + 1 = -3.
            val offset = closedSchoolWeeksSet.count {
                if (isBeforeReference)
                    startWeekDate <= it && it <= referenceDate
                else
                    referenceDate <= it && it <= startWeekDate
            }
            val weekOfRef = ChronoUnit.WEEKS.between(referenceDate, startWeekDate)
            val modulo = numberOfWeeks.toLong()
            val weekDist = weekOfRef + (if (isBeforeReference) offset else -offset)
            // The double modulo keeps negative distances in range, and startWeek then shifts the
            // result. Example: weekDist -3, 2 weeks and startWeek 1 give ((-3 % 2) + 2) % 2 = 1,
            // then (1 + 1) % 2 = 0.
            return ((((weekDist % modulo) + modulo) % modulo + startWeek) % modulo).toInt()
        } catch (e: DateTimeException) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Returns the Monday to Friday on or after iter, so with a Sunday week start it covers the
     * following Monday to Friday.
     */
    private fun getWeekdays(iter: LocalDate): List<LocalDate> = listOf(
        iter.with(nextOrSame(DayOfWeek.MONDAY)),
        iter.with(nextOrSame(DayOfWeek.TUESDAY)),
        iter.with(nextOrSame(DayOfWeek.WEDNESDAY)),
        iter.with(nextOrSame(DayOfWeek.THURSDAY)),
        iter.with(nextOrSame(DayOfWeek.FRIDAY)),
    )

    /**
     * Returns one entry per matching occurrence, sorted by LessonTimeComparator. Dates outside the
     * timetable's start and end dates give an empty list. So do dates inside any holiday, whether
     * or not it pushes the schedule. The cycle index and week position are computed once and
     * reused for every lesson.
     */
    fun getLessonsForDate(
        lessons: List<Lesson>, date: LocalDate, timetable: Timetable,
        holidays: List<Holiday>, startOfWeek: WeekStart
    ): List<LessonWithOccurrenceIdAndDate> {
        // Out of period
        val startDate = timetable.startDate
        if (startDate != null && date < startDate) return emptyList()
        val endDate = timetable.endDate
        if (endDate != null && date > endDate) return emptyList()
        // Holiday
        for (h in holidays) {
            if (date in h.startDate..h.endDate) return emptyList()
        }
        // coerceAtLeast(1) keeps the rotation modulo below from dividing by zero.
        val numberOfWeeks = timetable.numberOfWeeks.coerceAtLeast(1)
        val nthOfShift = getCycleIndex(date, timetable, holidays)
        val weekNum = getWeekOfPeriod(date, timetable, startOfWeek, holidays)
        val todayLessons: MutableList<LessonWithOccurrenceIdAndDate> = mutableListOf()
        for (lesson in lessons) {
            val occurrencesForDate = mutableListOf<LessonWithOccurrenceIdAndDate>()
            // Single occurrences
            val occurrences = lesson.occurrences
                ?.filter {
                    // An occurrence is dropped for this date when its instanceExceptions entry is
                    // cancelled. A missing map or entry keeps it.
                    !(it.instanceExceptions?.get(date.toString())?.isCancelled ?: false)
                }
            occurrences
                ?.filter { !it.isRecurring }
                ?.forEach { occurrenceSingle ->
                    if (occurrenceSingle.date == date) {
                        occurrencesForDate.addOccurrence(lesson, date, occurrenceSingle)
                    }
                }
            // With recurring pattern
            occurrences
                ?.filter { it.isRecurring && it.recurringPattern != null }
                ?.forEach { occurrence ->
                    val recurringPattern = occurrence.recurringPattern
                    // 1. Check if interval exists
                    if (recurringPattern != null) {
                        // A negative separationCount disables the pattern. Otherwise the step is
                        // separationCount + 1 units, so 0 matches every unit and 1 matches every
                        // other one.
                        val interval = recurringPattern.separationCount.let { if (it < 0) null else it }
                        if (interval != null) {
                            // 2. Check if date is after or equal start one
                            if (!date.isBefore(occurrence.date)) {
                                // 3. Check if date is in recurrence range
                                val isInRange = recurringPattern.endDate?.let {
                                    !date.isAfter(it)
                                } ?: true
                                if (isInRange) {
                                    val shouldInclude = when (recurringPattern.recurringType) {
                                        RecurringType.DAILY -> {
                                            val occurrenceDate = occurrence.date
                                            // Calculate the difference in days between the start date and the current date
                                            val daysDifference = ChronoUnit.DAYS.between(occurrenceDate, date)

                                            // Check if the difference is a multiple of (interval + 1)
                                            interval == 0 || daysDifference % (interval + 1) == 0L
                                        }

                                        RecurringType.WEEKLY -> {
                                            // Both dates are snapped to their week start, so the
                                            // difference counts calendar weeks rather than
                                            // seven-day spans.
                                            val startWeek =
                                                occurrence.date.with(TemporalAdjusters.previousOrSame(startOfWeek.firstDayOfWeek))
                                            val currentWeek =
                                                date.with(TemporalAdjusters.previousOrSame(startOfWeek.firstDayOfWeek))
                                            val weeksDifference =
                                                ChronoUnit.WEEKS.between(startWeek, currentWeek)
                                            val matchWeek = interval == 0 || weeksDifference % (interval + 1) == 0L

                                            val allowedDaysOfWeek = recurringPattern.daysOfWeek
                                            val matchDayOfWeek =
                                                if (allowedDaysOfWeek.isNullOrEmpty()) {
                                                    // If no specific days are specified, check against the original date's day of week
                                                    occurrence.date.dayOfWeek == date.dayOfWeek
                                                } else {
                                                    // Use the specified list of allowed days
                                                    recurringPattern.daysOfWeek
                                                        ?.contains(date.dayOfWeek.value) ?: false
                                                }

                                            matchWeek && matchDayOfWeek
                                        }


                                        RecurringType.MONTHLY -> {
                                            // monthsDifference is start minus query, so it is zero
                                            // or negative, and a remainder of 0 still tests
                                            // divisibility. A start on the 31st only matches
                                            // months that have a 31st.
                                            val monthsDifference =
                                                (occurrence.date.year - date.year) * 12 +
                                                        occurrence.date.monthValue - date.monthValue

                                            val matchDayOfMonth = occurrence.date.dayOfMonth == date.dayOfMonth
                                            val matchInterval = interval == 0 || monthsDifference % (interval + 1) == 0
                                            matchDayOfMonth && matchInterval
                                        }

                                        RecurringType.YEARLY -> {
                                            val yearsDifference = occurrence.date.year - date.year

                                            val matchDayOfYear = occurrence.date.monthValue == date.monthValue &&
                                                    occurrence.date.dayOfMonth == date.dayOfMonth
                                            val matchInterval = interval == 0 || yearsDifference % (interval + 1) == 0
                                            matchDayOfYear && matchInterval
                                        }
                                    }
                                    if (shouldInclude) {
                                        occurrencesForDate.addOccurrence(lesson, date, occurrence)
                                    }
                                }
                            }
                        }
                    }
                }

            // With recurring weekly rotation
            when (timetable.scheduling) {
                // Rotation occurrences are recurring ones with no pattern. In a weekly timetable
                // one matches when its weekday equals the date's and its indexOfWeek, wrapped by
                // numberOfWeeks, equals weekNum. A weekNum of -1 never matches.
                TimetableType.WEEKLY -> occurrences
                    ?.filter { it.isRecurring && it.recurringPattern == null }
                    ?.forEach { occurrenceWeekly ->
                        if ((occurrenceWeekly.date.dayOfWeek == date.dayOfWeek)
                            && (weekNum == occurrenceWeekly.indexOfWeek % numberOfWeeks)) {
                            occurrencesForDate.addOccurrence(lesson, date, occurrenceWeekly)
                        }
                    }

                // In a shift timetable one matches when indexOfDay equals the cycle index. A -1
                // index skips the whole branch.
                TimetableType.SHIFT -> if (nthOfShift >= 0) occurrences
                    ?.filter { it.isRecurring && it.recurringPattern == null }
                    ?.forEach { occurrenceShift ->
                        if (nthOfShift == occurrenceShift.indexOfDay) {
                            occurrencesForDate.addOccurrence(lesson, date, occurrenceShift)
                        }
                    }
                else -> {}
            }
            // A lesson appears once for each of its occurrences that matched, so it can be listed
            // several times.
            todayLessons.addAll(occurrencesForDate)
        }

        return todayLessons
            .sortedWith(LessonTimeComparator(timetable))
    }

    // Spreadsheet-style letters: 0 -> A, 25 -> Z, 26 -> AA
    private fun toLetterLabel(i: Int): String {
        // Negative input gets a minus sign with the index mirrored, e.g. -1 gives -A. Example: 27
        // gives q = 1 and r = 1, so the result is toLetterLabel(0) + 'B' = "AB".
        if (i < 0) return "-" + toLetterLabel(-i - 1)
        val q = i / 26
        val r = i % 26
        val c = ('A' + r)
        return if (q == 0) "" + c else toLetterLabel(q - 1) + c
    }

    /**
     * Records the occurrence id together with the requested date, not the occurrence's own start
     * date.
     */
    private fun MutableList<LessonWithOccurrenceIdAndDate>.addOccurrence(
        lesson: Lesson,
        date: LocalDate,
        occurrence: LessonOccurrence
    ) {
        add(
            LessonWithOccurrenceIdAndDate(
                lesson,
                occurrence.id, date
            )
        )
    }
}
