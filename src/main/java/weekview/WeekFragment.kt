package weekview

import androidx.fragment.app.Fragment

/**
 * Interim until the day view (src/pending/java/weekview/WeekFragment.kt, job 9) is in the build; that file
 * replaces this one at merge. Only the class, so that the timetable tab's day layout compiles; it shows nothing yet.
 */
class WeekFragment : Fragment()
