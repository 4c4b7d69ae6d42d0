/*
 * Shows the sheet over a themed AppCompat activity. Once the main looper is idle, it checks that
 * the dialog is showing and that its image view holds a bitmap drawable.
 */
package app.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import zalbevik.android.gradehelper.R

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppleAppSheetTest {
    @Test
    fun sheetShowsTheStoreQrCode() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so the activity's views are created under AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val sheet = AppleAppSheet()
        sheet.show(activity.supportFragmentManager, "apple")
        // executePendingTransactions attaches the sheet right away. Idling then runs posted work,
        // so the image can be filled before the assertions.
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(sheet.isDialogShowing)
        // The QR bitmap drawn from zxing's matrix reaches the image through Glide.
        assertTrue(sheet.requireView().findViewById<ImageView>(R.id.imageEnd).drawable is BitmapDrawable)
    }
}
