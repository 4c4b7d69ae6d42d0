package weekview

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.NavigationIdentifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import preferences.AppPreferences
import timetable.TimetableScreens
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.startMain
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

/** The timetable tab's day layout: today's page lists today's lesson; a day tapped in the week row shows its own. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WeekViewTest {
    @Test
    fun dayPagesListTheirLessons() {
        val app = startApp()
        TimetableScreens.seed(app)
        AppPreferences.getPreferences(app).edit().putInt("timetable_mode", 0).commit()
        val week = startMain(NavigationIdentifier.TIMETABLE).also { TimetableScreens.idle() }
            .supportFragmentManager.fragments.filterIsInstance<WeekFragment>().single()
        fun shown(): List<String> {
            val list = week.childFragmentManager.fragments.filterIsInstance<DayFragment>().single { it.isResumed }
                .requireView().findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textTitle).text.toString() }
        }
        assertEquals(listOf("Maths"), shown())

        val today = LocalDate.now()
        val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val other = if (today == monday) today.plusDays(1) else today.minusDays(1)
        val cell = listOf(R.id.dayText1, R.id.dayText2, R.id.dayText3, R.id.dayText4, R.id.dayText5, R.id.dayText6,
            R.id.dayText7)[(other.toEpochDay() - monday.toEpochDay()).toInt()]
        week.childFragmentManager.fragments.filterIsInstance<WeekCalendarFragment>().single { it.isResumed }
            .requireView().findViewById<View>(cell).performClick()
        TimetableScreens.idle()
        assertEquals(emptyList<String>(), shown())
    }
}
