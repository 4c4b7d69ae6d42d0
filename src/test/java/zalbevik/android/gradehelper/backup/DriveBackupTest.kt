package zalbevik.android.gradehelper.backup

import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.drive.getOrCreateFolder
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import drive.LocalDriveServer
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.backup.workers.DriveBackupWorker
import zalbevik.android.gradehelper.backup.workers.DriveRestoreWorker
import app.data.Grade
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * Backup uploads planner-db.realm as backup-db.realm to Drive (the local Drive stand-in, reached by the real
 * Drive client); restore brings the backed-up data back; a folder without a backup restores nothing.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DriveBackupTest {
    private val server = LocalDriveServer(File(System.getProperty("java.io.tmpdir"), "drive-" + System.nanoTime())).start()

    @After
    fun stop() = server.stop()

    private fun run(app: MyApplication, worker: Class<out ListenableWorker>, folderId: String): WorkInfo.State {
        val request = OneTimeWorkRequest.Builder(worker).setInputData(workDataOf("folder_id" to folderId)).build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        repeat(400) {
            val state = work.getWorkInfoById(request.id).get()!!.state
            if (state.isFinished) return state
            Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle()
        }
        error("work did not finish")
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
        app.initWorkManager(drive)
        val folder = runBlocking { drive.getOrCreateFolder("School Planner") }!!

        assertEquals(WorkInfo.State.SUCCEEDED, run(app, DriveBackupWorker::class.java, folder))
        val backup = server.filesIn(folder).single()
        assertEquals("backup-db.realm", backup.name)
        assertArrayEquals(File(app.filesDir, "realm-db/planner-db.realm").readBytes(), server.content(backup.id))

        runBlocking { app.store.deleteAllPlanners(); app.store.insertPlanner(Planner("p2", "Other", null)) }
        assertEquals(WorkInfo.State.SUCCEEDED, run(app, DriveRestoreWorker::class.java, folder))
        runBlocking {
            assertEquals(listOf("School"), app.store.getAllPlanners().map { it.name })
            assertEquals(listOf("Autumn"), app.repo.getAllTerms().map { it.name })
            assertEquals(listOf("Maths"), app.sync.getAllSubjects().map { it.name })
            assertEquals(listOf(7.5), app.billing.getAllGrades().map { it.value })
            assertEquals(listOf("h1"), app.grades.getAllItems().map { it.id })
        }

        val empty = runBlocking { drive.getOrCreateFolder("Empty") }!!
        assertEquals(WorkInfo.State.FAILED, run(app, DriveRestoreWorker::class.java, empty))
        assertEquals(listOf("School"), runBlocking { app.store.getAllPlanners() }.map { it.name })
    }
}
