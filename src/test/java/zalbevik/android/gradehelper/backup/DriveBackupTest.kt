package zalbevik.android.gradehelper.backup

import androidx.work.ListenableWorker
import androidx.work.CoroutineWorker
import androidx.work.DelegatingWorkerFactory
import worker.DriveWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.drive.DriveBackupViewModel
import app.drive.createFile
import app.drive.getOrCreateFolder
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import drive.LocalDriveServer
import java.io.File
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.backup.workers.DriveBackupWorker
import zalbevik.android.gradehelper.backup.workers.DriveRestoreWorker
import app.data.Grade
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.idleUntil
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * Backup uploads planner-db.realm as backup-db.realm to Drive (the local Drive stand-in, reached by the real
 * Drive client), a later backup replacing it; the older backups listed are an older app version's; restore brings
 * the backed-up data back; a folder without a backup restores nothing.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DriveBackupTest {
    private val server = LocalDriveServer(File(System.getProperty("java.io.tmpdir"), "drive-" + System.nanoTime())).start()

    @After
    fun stop() = server.stop()

    /** Runs a worker made by the app's own worker factory (WorkManager's singleton outlives one test's app). */
    private fun run(app: MyApplication, worker: Class<out ListenableWorker>, folderId: String): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val factory = app.workManagerConfiguration.workerFactory
        val params = WorkerParameters(UUID.randomUUID(), workDataOf("folder_id" to folderId), emptyList(),
            WorkerParameters.RuntimeExtras(), 0, 0, executor, Dispatchers.Default, WorkManagerTaskExecutor(executor),
            factory, { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        val made = factory.createWorkerWithDefaultFallback(app, worker.name, params) as CoroutineWorker
        return runBlocking { made.doWork() }
    }

    @Test
    fun backupUploadsTheDatabaseAndRestoreBringsItBack() {
        val app = startApp()
        val planner = Planner("p1", "School", null)
        val term = Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))
        val maths = Subject("s1", planner, listOf(term), null, emptyMap(), "Maths", 0xFF3366, null, null, null)
        runBlocking {
            app.store.insertPlanner(planner)
            app.repo.insertTerms(listOf(term))
            app.sync.insertSubject(maths)
            app.billing.insertGrade(Grade("g1", planner, maths, term, 7.5, 1.0, Grade.GradeKind.ORAL, null, LocalDate.of(2026, 10, 5), null))
            app.grades.getIds(listOf(Homework("h1", planner, maths, "Read", LocalDate.of(2026, 10, 6), null, false, null, null, null, null, null)))
        }
        val drive = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
            .setRootUrl(server.rootUrl).setApplicationName("test").build()
        // As MyApplication.initWorkManager does, without starting WorkManager (its singleton would outlive this app)
        (app.workManagerConfiguration.workerFactory as DelegatingWorkerFactory).addFactory(DriveWorkerFactory(drive))
        val folder = runBlocking { drive.getOrCreateFolder("School Planner") }!!

        assertEquals(ListenableWorker.Result.success(), run(app, DriveBackupWorker::class.java, folder))
        val backup = server.filesIn(folder).single()
        assertEquals("backup-db.realm", backup.name)
        assertArrayEquals(File(app.filesDir, "realm-db/planner-db.realm").readBytes(), server.content(backup.id))

        // Beside an older app version's backup (a .db file), a second backup replaces the first; the screen's list of
        // older backups (its view model, signed in to this Drive) holds the older version's backup only
        runBlocking { drive.createFile(File(app.cacheDir, "planner.db").apply { writeText("old") }, "planner.db", folder) }
        assertEquals(ListenableWorker.Result.success(), run(app, DriveBackupWorker::class.java, folder))
        assertEquals(listOf("backup-db.realm", "planner.db"), server.filesIn(folder).map { it.name }.sorted())
        val screen = DriveBackupViewModel(app).also { val signIn = it.signIn(drive); idleUntil { signIn.isCompleted } }
        val older = runBlocking { screen.listBackupFiles() }.also { idleUntil { it.isCompleted } }
        assertEquals(listOf("planner.db"), runBlocking { older.await() }!!.map { it.name })

        runBlocking { app.store.deleteAllPlanners(); app.store.insertPlanner(Planner("p2", "Other", null)) }
        assertEquals(ListenableWorker.Result.success(), run(app, DriveRestoreWorker::class.java, folder))
        runBlocking {
            assertEquals(listOf("School"), app.store.getAllPlanners().map { it.name })
            assertEquals(listOf("Autumn"), app.repo.getAllTerms().map { it.name })
            assertEquals(listOf("Maths"), app.sync.getAllSubjects().map { it.name })
            assertEquals(listOf(7.5), app.billing.getAllGrades().map { it.value })
            assertEquals(listOf("h1"), app.grades.getAllItems().map { it.id })
        }

        val empty = runBlocking { drive.getOrCreateFolder("Empty") }!!
        assertEquals(ListenableWorker.Result.failure(), run(app, DriveRestoreWorker::class.java, empty))
        assertEquals(listOf("School"), runBlocking { app.store.getAllPlanners() }.map { it.name })
    }
}
