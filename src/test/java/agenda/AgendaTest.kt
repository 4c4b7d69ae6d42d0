/*
 * Exercises the agenda at two levels. The AgendaSettingsState view model is driven directly, with
 * its LiveData read through a forever observer, and the MainActivity agenda screen is driven
 * through its views. Every test saves data through the app's planner, subject and event
 * repositories, then waits for the background loads with settle, idle or idleUntil before
 * asserting. The rows helper rebuilds an AgendaAdapter from the view model's current state, so the
 * list layout can be checked without an activity.
 */
package agenda

import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.startApp
import androidx.lifecycle.LiveData
import app.billing.AgendaSettingsState
import app.billing.AgendaSettingsState.Filter
import app.billing.AgendaSettingsState.FilterState
import app.billing.AgendaSettingsState.ViewMode
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dialog.EventActionsSheet
import app.navigation.NavigationIdentifier
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.idleUntil
import zalbevik.android.gradehelper.realm.Subject
import android.widget.TextView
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
    /**
     * Lazy, so the application starts inside the test after Robolectric has set up its
     * environment; JUnit makes a new instance for each test, so each test starts the app afresh.
     */
    private val app: MyApplication by lazy { startApp() }

    /** Lets the agenda's background loads land: the screens post their lists from other threads. */
    private fun settle() = repeat(5) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(120)) }

    /**
     * A LiveData may not compute its value until it has an active observer, so an empty forever
     * observer is added first; it is never removed and stays active for the rest of the test.
     */
    private fun <T> LiveData<T>.now(): T? {
        observeForever { }
        // Three rounds of idling with sleeps let work posted from other threads reach the main
        // thread, and the final idle runs anything posted during the last sleep.
        repeat(3) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        ShadowLooper.idleMainLooper()
        return value
    }

    /** The row types AgendaAdapter builds from the state: "day" for a date header, "event" for an event. */
    private fun rows(state: AgendaSettingsState): List<String> {
        // A fresh adapter is built on every call and given the current filter state, the events by
        // date, an empty map, the overdue events and a null last argument.
        val adapter = AgendaAdapter(app)
        adapter.submitEventsByDate(
            state.filterStateLive.value!!, state.eventsByDateLive.now()!!, emptyMap(), state.overdueLive.now()!!, null
        )
        // Positions whose view type is neither a date header nor an item, such as spacers, map to
        // null and are dropped, so only headers and events are counted.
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
        app.plannerRepository.insertPlanner(planner)
        val state = AgendaSettingsState(app, app.eventRepository)
        state.setPlanner(planner)
        // With a planner set and nothing saved, the grouped events are an empty map rather than
        // null.
        assertEquals(emptyMap<LocalDate, List<RealmEvent>>(), state.eventsByDateLive.now())
        state.updateFilter(FilterState(viewMode = ViewMode.LIST))
        assertTrue(rows(state).isEmpty())

        val today = LocalDate.now()
        // Each homework carries its id in the title position too, so titles and ids match in the
        // asserts.
        fun homework(id: String, date: LocalDate) = Homework(id, planner, null, id, date, null, false, null, null, null, null, null)
        val essay = homework("essay", today.plusDays(1))
        app.eventRepository.insertItems(listOf(essay, homework("poem", today.plusDays(1)), homework("late", today.minusDays(2)),
            Exam("exam", planner, null, "Exam", today.plusDays(20), null, null, null, false, null, null, null, null, null)))

        // Keys come back in date order: the late day two days back, then tomorrow, then the exam
        // twenty days out.
        var byDate = state.eventsByDateLive.now()!!
        assertEquals(listOf(today.minusDays(2), today.plusDays(1), today.plusDays(20)), byDate.keys.toList())
        assertEquals(listOf("essay", "poem"), byDate[today.plusDays(1)]!!.map(RealmEvent::id))
        // Seven rows: a header and one event for the late day, a header and two events for
        // tomorrow, then a header and the exam.
        assertEquals(listOf("day", "event", "day", "event", "event", "day", "event"), rows(state))

        // NEXT_7_DAYS keeps only tomorrow among the grouped days; the exam falls outside it, and
        // the late homework is reported through overdueLive instead.
        state.updateFilter(FilterState(filter = Filter.NEXT_7_DAYS))
        assertEquals(listOf(today.plusDays(1)), state.eventsByDateLive.now()!!.keys.toList())
        assertEquals(listOf("late"), state.overdueLive.now()!!.map(RealmEvent::id))

        // Once essay is marked done, hideCompleted leaves only poem under tomorrow.
        assertTrue(state.toggleDone(essay))
        state.updateFilter(FilterState(hideCompleted = true))
        assertEquals(listOf("poem"), state.eventsByDateLive.now()!![today.plusDays(1)]!!.map(RealmEvent::id))

        // Archiving poem empties tomorrow's group. The exam's day comes back, so this new
        // FilterState does not keep the seven-day filter.
        assertTrue(state.archive(state.eventsByDateLive.now()!![today.plusDays(1)]!!.single()))
        assertEquals(listOf(today.plusDays(20)), state.eventsByDateLive.now()!!.keys.toList())
        // byDate was captured before any filter changed, so it still holds the exam under day 20.
        assertTrue(state.delete(byDate[today.plusDays(20)]!!.single()))
        assertTrue(state.eventsByDateLive.now()!!.isEmpty())
        // Completed and archived events stay in the repository; only the deleted exam is gone.
        assertEquals(listOf("essay", "late", "poem"), app.eventRepository.getItemsForPlanner("p1").map(RealmEvent::id).sorted())
    }

    /** The agenda screen: its empty state, a saved homework listed, ticked done from its row, deleted through its action sheet. */
    @Test
    fun agendaScreenShowsEmptyStateListsMarksDoneAndDeletes() {
        val planner = Planner("p1", "School", null)
        // The planner is selected before the activity starts, and the activity opens straight on
        // the agenda tab.
        runBlocking { app.plannerRepository.insertPlanner(planner); app.plannerRepository.setSelectedPlannerId("p1") }
        val activity = startMain(NavigationIdentifier.AGENDA)
        settle()
        // Taken from the activity's ViewModelProvider, this is the same instance the screen
        // observes, so the filter change reaches the shown list.
        ViewModelProvider(activity)[AgendaSettingsState::class.java].updateFilter(FilterState(viewMode = ViewMode.LIST))
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(0, list.adapter!!.itemCount)
        // R.id.included is visible while the adapter is empty and gone once an event arrives.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.included).visibility)

        runBlocking { app.eventRepository.insertItems(listOf(Homework("h1", planner, null, "Essay", LocalDate.now().plusDays(1), null, false, null, null, null, null, null))) }
        settle()
        assertEquals(3, list.adapter!!.itemCount) // the day's header, the homework, the day's closing spacer
        assertEquals(View.GONE, activity.findViewById<View>(R.id.included).visibility)
        // Measuring and laying out by hand makes the RecyclerView create view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        // Position 1 is the homework row, just after the day header, and its action button marks
        // the homework done in the repository.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.actionButton).performClick()
        settle()
        assertTrue(runBlocking { (app.eventRepository.findItem("p1", "h1") as Homework).completedOn != null })

        // The row's action view opens the EventActionsSheet, which is found by using its class's
        // simple name as the fragment tag.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.actionView).performClick()
        settle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(EventActionsSheet::class.simpleName) as EventActionsSheet
        val actions = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        actions.measure(0, 0); actions.layout(0, 0, 1000, 2000)
        actions.getChildAt(actions.childCount - 1).performClick() // Delete
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // After the delete is confirmed, both the repository and the list must be empty.
        settle()
        assertEquals(emptyList<String>(), runBlocking { app.eventRepository.getItemsForPlanner("p1") }.map(RealmEvent::id))
        assertEquals(0, list.adapter!!.itemCount)
    }

    /** The board's pages run from today, also when only a later day has an event. */
    @Test
    fun boardStartsAtTodayWhenOnlyALaterDayHasEvents() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner); app.plannerRepository.setSelectedPlannerId("p1")
            // The only event is three days ahead, so nothing falls on today.
            app.eventRepository.insertItems(listOf(Homework("h1", planner, null, "Essay", LocalDate.now().plusDays(3), null, false, null, null, null, null, null)))
        }
        val activity = startMain(NavigationIdentifier.AGENDA)
        settle()
        ViewModelProvider(activity)[AgendaSettingsState::class.java].updateFilter(FilterState(viewMode = ViewMode.BOARD))
        settle()
        // Page fragments sit in child fragment managers, so the helper walks every manager
        // recursively to collect each ScheduleFragment.
        fun pages(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            fm.fragments.flatMap { (if (it is ScheduleFragment) listOf(it) else emptyList()) + pages(it.childFragmentManager) }
        // The page whose position argument is 0 is the first page, and its title must end with the
        // localized today string.
        val first = pages(activity.supportFragmentManager).single { it.requireArguments().getInt("position") == 0 }
        assertTrue(first.requireView().findViewById<TextView>(R.id.pageTitle).text.endsWith(app.getString(R.string.today)))
    }

    /** On a wide screen a tapped event shows in the side pane beside the list, and the actions on its row act on it. */
    @Test
    @Config(qualifiers = "w900dp-h800dp")
    fun wideAgendaShowsTheTappedEventBesideTheList() {
        val planner = Planner("p1", "School", null)
        val maths = Subject("s1", planner, null, null, emptyMap(), "Maths", 0xFF3366, null, null, null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner); app.plannerRepository.setSelectedPlannerId("p1"); app.subjectRepository.insertSubject(maths)
            app.eventRepository.insertItems(listOf(Homework("h1", planner, maths, "Essay", LocalDate.now().plusDays(1), null, false, "Two pages", null, null, null, null)))
        }
        val activity = startMain(NavigationIdentifier.AGENDA)
        ViewModelProvider(activity)[AgendaSettingsState::class.java].updateFilter(FilterState(viewMode = ViewMode.LIST))
        idle()
        val pane = activity.findViewById<View>(R.id.detailContainer)
        // The side pane starts hidden and appears only after a tap.
        assertEquals(View.GONE, pane.visibility)
        val list = activity.findViewById<RecyclerView>(R.id.list).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        // The wide list shows each day; the event's row is the one with a card
        fun row() = (0 until list.adapter!!.itemCount).firstNotNullOf { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.main) }
        // row() is looked up again on each use, since the holder at a given position may change
        // once the pane opens; the first holder that has R.id.main is the event card.
        row().performClick()
        // The pane fills in after the click has been handled, so the test waits until it is
        // visible.
        idleUntil { pane.visibility == View.VISIBLE }
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.component?.className?.endsWith("CommitActivity") == true }) // no editor on a wide screen
        fun text(id: Int) = pane.findViewById<TextView>(id).text.toString()
        // The pane shows the homework's title, its subject's name and its note.
        assertEquals(listOf("Essay", "Maths", "Two pages"), listOf(text(R.id.textTitle), text(R.id.textSubject), text(R.id.textNote)))

        // Ticking done from the row while the pane is open updates the stored homework.
        row().findViewById<View>(R.id.actionButton).performClick()
        idle()
        assertTrue(runBlocking { (app.eventRepository.findItem("p1", "h1") as Homework).completedOn != null })
    }
}
