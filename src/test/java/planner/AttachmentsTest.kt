/*
 * Stores a homework with an empty metadata list and opens MetadataBottomSheetDialogFragment for it
 * inside MainActivity. It then feeds the sheet a link through the URL sheet's fragment result and
 * a picture through a faked picker result. Finally, the stored metadata is read back from the
 * repository, the image copy's size is checked on disk, and the sheet's list rows are counted.
 */
package planner

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.metadata.ImageFileStore
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.io.File
import java.time.Duration
import java.time.LocalDate

/** The attachments sheet keeps a link and a picked picture on a homework and lists both. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AttachmentsTest {
    /**
     * Lazy, so the application is started the first time the test touches it.
     */
    private val app: MyApplication by lazy { startApp() }

    @Test
    fun linkAndPictureAreKeptAndListed() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner); app.plannerRepository.setSelectedPlannerId("p1")
            app.eventRepository.insertItems(listOf(Homework("h1", planner, null, "Essay", LocalDate.now(), null, false, null, null, emptyList(), null, null)))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sleeps briefly between looper drains so work finishing off the main thread can post
        // back: five rounds of 60 ms real time plus 100 ms fake time.
        val idle = { repeat(5) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
        // The sheet finds its homework through the event_id argument.
        val sheet = MetadataBottomSheetDialogFragment().apply { arguments = bundleOf("event_id" to "h1") }
        sheet.show(activity.supportFragmentManager, "attachments")
        idle()

        // A result under the URL sheet's key on the activity's fragment manager stands in for the
        // user submitting a link there.
        activity.supportFragmentManager.setFragmentResult(
            "URLBottomSheetDialogFragment:ACTION_URL_SUBMITTED",
            bundleOf("URLBottomSheetDialogFragment:RESULT_KEY_URL" to "https://example.org/notes")
        )
        idle()
        // Three bytes suffice, since only the length of the stored copy is checked.
        val picture = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        sheet.launchImagePicker()
        idle()
        // launchImagePicker starts an activity for result; the shadow answers RESULT_OK with the
        // picture's file URI as data, as a picker would.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()

        // URL comes first and IMAGE second, in the order they were added. The image value is a
        // file name under ImageFileStore's directory, and its copy must be 3 bytes long.
        val kept = runBlocking { app.eventRepository.findItem("p1", "h1") }!!.metadata!!
        assertEquals(listOf(EventField.Type.URL, EventField.Type.IMAGE), kept.map { it.type })
        assertEquals("https://example.org/notes", kept[0].value)
        assertEquals(3L, File(ImageFileStore.getDirectory(app), kept[1].value).length())
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows: one for the link, one for the picture.
        assertEquals(2, list.adapter!!.itemCount)
    }
}
