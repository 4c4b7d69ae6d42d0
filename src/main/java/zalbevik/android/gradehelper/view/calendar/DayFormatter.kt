package zalbevik.android.gradehelper.view.calendar

import java.util.Locale

/** The locale a day number is written in (CalendarDayView.setDate). */
class DayFormatter(val locale: Locale)
