/*
 * Drives the recordings tab of the main screen: record from the microphone button, play the row,
 * rename it, then delete it. The fragment's static recorder and player are read by reflection so
 * their shadow states can be checked. Renaming and deleting are checked on disk, by listing the
 * recordings directory. The steps depend on order, because row 0 is the only recording and each
 * step acts on the result of the one before.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import android.Manifest
import android.app.Dialog
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.navigation.NavigationIdentifier
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.RecordingsFragment
import zalbevik.android.gradehelper.startApp

/** A recording is made from the microphone button, played from the list, renamed and deleted. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RecordingsScreenTest {


    /**
     * Reads a static field of RecordingsFragment by name; get(null) works only for static fields,
     * and a missing name throws NoSuchFieldException. The cast is unchecked, so a wrong T fails
     * only where the value is used.
     */
    private fun <T> companionField(name: String): T? =
        @Suppress("UNCHECKED_CAST")
        RecordingsFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as T?

    private fun row(list: RecyclerView): View {
        // The list is laid out again on every call so a view holder exists for position 0 after
        // the adapter changes.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun recordPlayRenameDelete() {
        val app = startApp()
        // Granting the permission first means the first button press starts recording rather than
        // asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Any data source gets a duration of 1000 ms and no preparation delay, so the shadow
        // player can prepare and start the file.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
        val main = startMain(NavigationIdentifier.RECORDINGS)
        idle()
        val fab = main.findViewById<View>(R.id.fab)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)

        fab.performClick()
        val recorder = shadowOf(companionField<MediaRecorder>("recorder")!!)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        // The shadow recorder writes nothing, so the file is created here. Its 64 zero bytes are
        // never checked; only the file's presence is.
        File(recorder.outputPath).writeBytes(ByteArray(64)) // what the microphone would have written
        // The second press stops recording, after which the list shows one row.
        fab.performClick()
        idle()
        assertEquals(1, list.adapter!!.itemCount)

        row(list).performClick()
        idle()
        // Tapping the row starts playback in the fragment's shared static player.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(companionField<MediaPlayer>("player")!!).state)

        // The row's menu opens a plain dialog whose edit button opens the MaterialDialog used for
        // renaming.
        row(list).findViewById<View>(R.id.menu_button).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.btn_dialog_recording_edit).performClick()
        idle()
        val rename = ShadowDialog.getLatestDialog() as MaterialDialog
        rename.findViewById<EditText>(R.id.tie_name).setText("Lecture")
        rename.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        val dir = RecordingsFragment.getRecordingsDir(app)!!
        // The directory holds only "Lecture.mp3", so renaming moved the recording rather than
        // copying it.
        assertEquals(listOf("Lecture.mp3"), dir.list()!!.toList())

        row(list).findViewById<View>(R.id.menu_button).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.btn_dialog_recording_delete).performClick()
        idle()
        // Deleting removes both the file and the row.
        assertEquals(0, dir.list()!!.size)
        assertEquals(0, list.adapter!!.itemCount)
    }
}
