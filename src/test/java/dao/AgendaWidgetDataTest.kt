/*
 * Runs the agenda widget's data path against the app's repositories inside one coroutine. A
 * planner is inserted and selected, and three events are stored. EventDao.agendaInfo then builds
 * the loaded week, and AgendaInfoSerializer round-trips the result through bytes. Finally,
 * RealmDao.toggleDone is called twice on one homework, and the stored completedOn is checked after
 * each call.
 */
package dao

import app.dao.RealmDao
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.widgets.agenda.AgendaInfo
import zalbevik.android.gradehelper.widgets.agenda.AgendaInfoStore
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate

/**
 * The rules under the agenda widget's data: a done homework stays out of the loaded week, the state that
 * the widget keeps reads back as written, and a second tick (AgendaToggleAction's) clears the done mark again.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AgendaWidgetDataTest {
    @Test
    fun agendaLoadsTheStoredWeekAndTickingStoresDone() = runBlocking {
        val app = startApp()
        val planner = Planner("p1", "School", null)
        app.plannerRepository.insertPlanner(planner)
        app.plannerRepository.setSelectedPlannerId("p1")
        val today = LocalDate.now()
        // h1 and r1 are open and h2 is marked done, so only h2 must be missing from the week.
        app.eventRepository.insertItems(listOf(
            Homework("h1", planner, null, "Essay", today, null, false, null, null, null, null, null),
            Reminder("r1", planner, "Return books", today.plusDays(1), null, null, 0, false, null, null, null, null),
            Homework("h2", planner, null, "Old", today.plusDays(1), null, true, null, null, null, null, null)))

        // The cast fails the test unless agendaInfo reports Available. Expected: today maps to
        // Essay, tomorrow to Return books; Old, also due tomorrow, is left out.
        val info = EventDao.agendaInfo(app) as AgendaInfo.Available
        assertEquals(mapOf(today to listOf("Essay"), today.plusDays(1) to listOf("Return books")),
            info.currentData.eventsByDate.mapValues { (_, events) -> events.map { it.title } })
        // Writes into memory and reads it back; the equality check needs AgendaInfo to compare by
        // value.
        val saved = ByteArrayOutputStream().also { AgendaInfoStore.AgendaInfoSerializer.writeTo(info, it) }
        assertEquals(info, AgendaInfoStore.AgendaInfoSerializer.readFrom(ByteArrayInputStream(saved.toByteArray())))

        // toggleDone returns true both times: the first call sets completedOn, the second clears
        // it.
        assertTrue(RealmDao.toggleDone(app, "h1"))
        assertNotNull((app.eventRepository.findItem("p1", "h1") as Homework).completedOn)
        assertTrue(RealmDao.toggleDone(app, "h1"))
        assertNull((app.eventRepository.findItem("p1", "h1") as Homework).completedOn)
    }
}
