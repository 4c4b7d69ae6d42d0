package zalbevik.android.gradehelper.utilities

import zalbevik.android.gradehelper.startApp
import android.app.NotificationManager
import androidx.work.WorkManager
import app.data.Grade
import io.realm.Realm
import java.time.LocalDate
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale

/**
 * MyApplication comes from the manifest, started as Android starts it. It is created lazily, after INTERNET is
 * granted as Android grants it at install (RevenueCat's configure checks it; Robolectric grants nothing itself).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MyApplicationTest {
    private val app: MyApplication by lazy { startApp() }

    @Test
    fun startCreatesRealmRepositoriesWorkManagerAndChannels() {
        assertSame(app.createDatabase().getLocalRealm(), app.createDatabase().getCurrentRealm())
        assertTrue(Realm.getDefaultConfiguration()!!.path.endsWith("realm-db/planner-db.realm"))
        runBlocking {
            app.plannerRepository.insertPlanner(Planner("p1", "School", null))
            assertEquals(listOf("School"), app.plannerRepository.getAllPlanners().map { it.name })
        }
        assertNotNull(WorkManager.getInstance(app))
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        assertEquals(setOf("ch_agenda", "ch_timetable"), channels.map { it.id }.toSet())
    }

    @Test
    fun averageIsWeightedAndFiltersByKind() {
        fun grade(value: Double, weight: Double, kind: Grade.GradeKind) =
            Grade("g$value", null, null, null, value, weight, kind, null, LocalDate.of(2024, 10, 1), null)
        val grades = listOf(grade(6.0, 2.0, Grade.GradeKind.WRITTEN), grade(9.0, 1.0, Grade.GradeKind.ORAL))
        assertEquals(7.0, GradeCalculator.calculateAverage(2, grades), 1e-9)
        assertEquals(9.0, GradeCalculator.calculateAverage(1, grades), 1e-9)
    }

    /** The objective sheet's maximum field at 0 and its count blank: no number of grades can reach the target. */
    @Test
    fun requiredGradeWithAZeroMaximumIsImpossible() {
        MyApplication.setHelper(GradeScale.forIdentifier("system_10points_asc"))
        val context = app
        val grades = listOf(Grade("g1", null, null, null, 60.0, 1.0, Grade.GradeKind.WRITTEN, null, LocalDate.of(2024, 10, 1), null))
        // On its own thread, as an endless search must fail the test rather than hang it
        val answer = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
            .submit<String> { GradeCalculator.describeRequiredGrade(context, grades, 70.0, 0.0, null) }
        assertEquals(context.getString(R.string.grades_add_planner_hint_impossible), answer.get(10, TimeUnit.SECONDS))
    }
}
