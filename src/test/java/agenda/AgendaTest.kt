package agenda

import zalbevik.android.gradehelper.startApp
import androidx.lifecycle.LiveData
import app.billing.AgendaSettingsState
import app.billing.AgendaSettingsState.Filter
import app.billing.AgendaSettingsState.FilterState
import app.billing.AgendaSettingsState.ViewMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate

/** The agenda list: events saved through the app's repository, listed by day, filtered, done, archived, deleted. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AgendaTest {
    private val app: MyApplication by lazy { startApp() }

    private fun <T> LiveData<T>.now(): T? {
        observeForever { }
        repeat(3) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        ShadowLooper.idleMainLooper()
        return value
    }

    /** The row types AgendaAdapter builds from the state: "day" for a date header, "event" for an event. */
    private fun rows(state: AgendaSettingsState): List<String> {
        val adapter = AgendaAdapter(app)
        adapter.submitEventsByDate(
            state.filterStateLive.value!!, state.eventsByDateLive.now()!!, emptyMap(), state.overdueLive.now()!!, null
        )
        return (0 until adapter.itemCount).mapNotNull { i ->
            when (adapter.getItemViewType(i)) {
                ListItem.ItemType.DATE_HEADER.value -> "day"
                ListItem.ItemType.ITEM.value -> "event"
                else -> null
            }
        }
    }

    @Test
    fun agendaListsByDayFiltersMarksDoneArchivesAndDeletes() = runBlocking {
        val planner = Planner("p1", "School", null)
        app.store.insertPlanner(planner)
        val state = AgendaSettingsState(app, app.grades)
        state.setPlanner(planner)
        assertEquals(emptyMap<LocalDate, List<RealmEvent>>(), state.eventsByDateLive.now())
        state.updateFilter(FilterState(viewMode = ViewMode.LIST))
        assertTrue(rows(state).isEmpty())

        val today = LocalDate.now()
        fun homework(id: String, date: LocalDate) = Homework(id, planner, null, id, date, null, false, null, null, null, null, null)
        val essay = homework("essay", today.plusDays(1))
        app.grades.getIds(listOf(essay, homework("poem", today.plusDays(1)), homework("late", today.minusDays(2)),
            Exam("exam", planner, null, "Exam", today.plusDays(20), null, null, null, false, null, null, null, null, null)))

        var byDate = state.eventsByDateLive.now()!!
        assertEquals(listOf(today.minusDays(2), today.plusDays(1), today.plusDays(20)), byDate.keys.toList())
        assertEquals(listOf("essay", "poem"), byDate[today.plusDays(1)]!!.map(RealmEvent::id))
        assertEquals(listOf("day", "event", "day", "event", "event", "day", "event"), rows(state))

        state.updateFilter(FilterState(filter = Filter.NEXT_7_DAYS))
        assertEquals(listOf(today.plusDays(1)), state.eventsByDateLive.now()!!.keys.toList())
        assertEquals(listOf("late"), state.overdueLive.now()!!.map(RealmEvent::id))

        assertTrue(state.toggleDone(essay))
        state.updateFilter(FilterState(hideCompleted = true))
        assertEquals(listOf("poem"), state.eventsByDateLive.now()!![today.plusDays(1)]!!.map(RealmEvent::id))

        assertTrue(state.archive(state.eventsByDateLive.now()!![today.plusDays(1)]!!.single()))
        assertEquals(listOf(today.plusDays(20)), state.eventsByDateLive.now()!!.keys.toList())
        assertTrue(state.delete(byDate[today.plusDays(20)]!!.single()))
        assertTrue(state.eventsByDateLive.now()!!.isEmpty())
        assertEquals(listOf("essay", "late", "poem"), app.grades.getItemIds("p1").map(RealmEvent::id).sorted())
    }
}
