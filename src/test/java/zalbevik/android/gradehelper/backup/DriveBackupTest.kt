/*
 * Runs the Backup screen end to end against a local Drive server that each test instance starts in
 * its field initializer and that stop() shuts down after the test. The long test drives
 * BackupActivity through sign-in, a failed restore, backup, the older-backups list, restore and
 * log-out, in that order, since each step relies on what the one before left on Drive. The helper
 * drive builds a separate client on the same server so the test can find and add files where the
 * app puts them. texts flattens a view tree into strings, and dialogWith uses it to wait for a new
 * dialog holding a given text.
 */
package zalbevik.android.gradehelper.backup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.Grade
import app.drive.createFile
import app.drive.getOrCreateFolder
import com.afollestad.materialdialogs.MaterialDialog
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import device.DeviceInfo
import drive.LocalDriveServer
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import preferences.AppPreferences
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.idleUntil
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.googleAccount

/**
 * The Backup screen signs in with Google and reaches Drive (the local Drive stand-in, set in pref_drive_root_url):
 * with no backup there Restore says so; Backup uploads planner-db.realm as backup-db.realm; Older backups lists an
 * older app version's file; Restore brings the backed-up data back; Log out clears the account line.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DriveBackupTest {
    /**
     * Each instance gets its own directory under the temp dir, named with nanoTime so runs never
     * share files. The server is started at construction, so it runs during every test, including
     * aTrashedFolderIsNotReused, which also starts a second server of its own.
     */
    private val server = LocalDriveServer(File(System.getProperty("java.io.tmpdir"), "drive-" + System.nanoTime())).start()

    /**
     * JUnit makes a new instance per test method, so this stops exactly the server that instance's
     * field started.
     */
    @After
    fun stop() = server.stop()

    /** A Drive client, as the app builds it, pointed at the Drive stand-in [drive]. */
    private fun drive(drive: LocalDriveServer) = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
        .setRootUrl(drive.rootUrl).setApplicationName("test").build()

    /**
     * Depth-first walk that collects each TextView's text in child order. Buttons and EditTexts
     * are TextView subclasses, so their labels and contents are included; any other leaf view adds
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for a new dialog holding [text], then closes it. */
    private fun dialogWith(text: String, shown: MaterialDialog?): List<String> {
        // The identity check against shown skips the dialog that was already latest before the
        // click, so an older dialog with the same text cannot end the wait; callers pass null when
        // no earlier dialog matters.
        idleUntil { ShadowDialog.getLatestDialog().let { it !== shown && it.isShowing && texts(it.window!!.decorView).contains(text) } }
        val dialog = ShadowDialog.getLatestDialog()
        // The texts are read before dismiss so the caller can assert on them. Dismissing stops a
        // later dialogWith call from matching this same dialog.
        return texts(dialog.window!!.decorView).also { dialog.dismiss() }
    }

    @Test
    fun backupScreenSignsInBacksUpListsAndRestores() {
        val app = startApp()
        // commit() writes the preference synchronously, and it happens before the activity is
        // built, so the screen's Drive client is pointed at the local server's root URL.
        AppPreferences.getPreferences(app).edit().putString("pref_drive_root_url", server.rootUrl).commit()
        // One planner, term, subject, grade and homework, all linked to the same planner, so that
        // after restore each repository can be checked for its one item.
        val planner = Planner("p1", "School", null)
        val term = Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))
        val maths = Subject("s1", planner, listOf(term), null, emptyMap(), "Maths", 0xFF3366, null, null, null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.termRepository.insertTerms(listOf(term))
            app.subjectRepository.insertSubject(maths)
            app.gradeRepository.insertGrade(Grade("g1", planner, maths, term, 7.5, 1.0, Grade.GradeKind.ORAL, null, LocalDate.of(2026, 10, 5), null))
            app.eventRepository.insertItems(listOf(Homework("h1", planner, maths, "Read", LocalDate.of(2026, 10, 6), null, false, null, null, null, null, null)))
        }
        val activity = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
        fun click(id: Int) = activity.findViewById<View>(id).performClick()
        val status = activity.findViewById<TextView>(R.id.tv_backup_status)

        // The Google sign-in screen hands back the account with the Drive scopes, as Play services would
        click(R.id.btn_log_in)
        // Clicking log in starts an activity for result; the test answers that request itself with
        // an account carrying DRIVE_FILE and DRIVE_APPDATA under the extra "googleSignInAccount".
        val request = shadowOf(activity).nextStartedActivityForResult
        val account = googleAccount("ann@example.com", DriveScopes.DRIVE_FILE, DriveScopes.DRIVE_APPDATA)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // Signed-in content at full alpha marks the signed-in state; after log-out the same view
        // is expected at alpha .5.
        idleUntil { activity.findViewById<View>(R.id.signed_in_content).alpha == 1f && status.isShown }
        assertEquals("Signed in as ann@example.com", status.text.toString())

        // Drive is still empty here, so restore shows the failure message; null is passed because
        // no earlier dialog has to be skipped.
        click(R.id.btn_restore) // nothing backed up yet
        dialogWith(activity.getString(R.string.restore_dialog_failure_message), null)

        click(R.id.btn_backup)
        val drive = drive(server)
        // Looks up the folder named after the device inside the "School Planner" folder, which is
        // where the backup is expected; the !! fails the test if no folder id comes back.
        val folder = runBlocking { drive.getOrCreateFolder(DeviceInfo.getDeviceName(), drive.getOrCreateFolder("School Planner")) }!!
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.backup_complete_toast) }
        // single() fails if the folder holds zero files or more than one, so the backup must have
        // made exactly one upload.
        val backup = server.filesIn(folder).single()
        assertEquals("backup-db.realm", backup.name)
        // The uploaded content must equal the local realm file byte for byte.
        assertArrayEquals(File(app.filesDir, "realm-db/planner-db.realm").readBytes(), server.content(backup.id))

        // Older backups lists an older app version's backup (a .db file), not the current one
        runBlocking { drive.createFile(File(app.cacheDir, "planner.db").apply { writeText("old") }, "planner.db", folder) }
        // The list is only checked for names, so the older file just needs the planner.db name,
        // not real database content.
        click(R.id.btn_other_backups)
        // The dialog that is latest before the list opens is captured so that dialogWith waits for
        // a newer one; as? gives null when that dialog is not a MaterialDialog.
        val listed = ShadowDialog.getLatestDialog() as? MaterialDialog
        // The list has to contain planner.db, and none of its texts may be the current
        // backup-db.realm.
        assertTrue(dialogWith("planner.db", listed).none { it == "backup-db.realm" })

        // The data is replaced with a different planner so the restored state can be told apart
        // from what was there just before restore.
        runBlocking { app.plannerRepository.deleteAllPlanners(); app.plannerRepository.insertPlanner(Planner("p2", "Other", null)) }
        click(R.id.btn_restore)
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.restore_complete_toast) }
        runBlocking {
            // Each check expects exactly one item, so a restore that merges with the "Other"
            // planner or duplicates rows would fail.
            assertEquals(listOf("School"), app.plannerRepository.getAllPlanners().map { it.name })
            assertEquals(listOf("Autumn"), app.termRepository.getAllTerms().map { it.name })
            assertEquals(listOf("Maths"), app.subjectRepository.getAllSubjects().map { it.name })
            assertEquals(listOf(7.5), app.gradeRepository.getAllGrades().map { it.value })
            assertEquals(listOf("h1"), app.eventRepository.getAllItems().map { it.id })
        }

        click(R.id.btn_log_out)
        // Log-out hides the status line and fades the signed-in content to half alpha.
        idleUntil { !status.isShown && activity.findViewById<View>(R.id.signed_in_content).alpha == .5f }
        assertEquals("", status.text.toString())
    }

    /** A folder of the app's name that the user moved to the trash is not reused: a new one is made. */
    @Test
    fun aTrashedFolderIsNotReused() {
        // Its own directory, prepared with an index.json whose only entry is a root folder named
        // "School Planner" that is marked trashed.
        val folder = File(System.getProperty("java.io.tmpdir"), "drive-" + System.nanoTime()).apply { mkdirs() }
        File(folder, "index.json").writeText("""{"files":[{"id":"trashed","name":"School Planner",""" +
            """"mimeType":"application/vnd.google-apps.folder","parents":["root"],"trashed":true}]}""")
        // A second server on that directory; the finally block stops it even when the assertion
        // fails.
        val trash = LocalDriveServer(folder).start()
        try {
            // getOrCreateFolder returns a folder id, and reusing the trashed entry would return
            // "trashed".
            assertNotEquals("trashed", runBlocking { drive(trash).getOrCreateFolder("School Planner") })
        } finally {
            trash.stop()
        }
    }
}
