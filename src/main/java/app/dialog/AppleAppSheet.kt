/*
 * Shows a sheet that sends the user to the app's page on Apple's App Store, either through a
 * tappable card or through a QR code of the same store link. onCreateView inflates the layout and
 * routes card clicks through onOpenClicked to openAppStore. It also tints the card from the
 * theme's colorPrimary and hands the bitmap from generateQrCode to Glide for the end image. The
 * link is written out separately in openAppStore and in generateQrCode, so both must change
 * together for the card and the code to lead to the same page.
 */
package app.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.databinding.DetailCardBinding2
import app.livedata.ThemeUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.bumptech.glide.Glide
import zalbevik.android.gradehelper.R
import imageload.LoadOptions

class AppleAppSheet : SheetDialog() {
    /**
     * Set in onCreateView and then read with !!, so it must not be touched before the view has
     * been created.
     */
    private var binding: DetailCardBinding2? = null

    /**
     * True only while the dialog is non-null, showing, and the fragment is not being removed.
     */
    val isDialogShowing: Boolean
        get() = dialog != null && dialog!!.isShowing && !isRemoving

    /**
     * The clicked view is ignored, and every click on the card goes straight to the store.
     */
    private fun onOpenClicked(view: View?) {
        this.openAppStore()
    }

    private fun openAppStore() {
        val storeIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://apps.apple.com/app/example-app/idYOUR_APP_ID")
        )

        // If no app handles the link, a toast is shown instead of a crash. The toast is skipped
        // when context is null.
        try {
            startActivity(storeIntent)
        } catch (e: ActivityNotFoundException) {
            val context = this.context

            context?.let {
                Toast.makeText(it, R.string.pref_share_no_app_store_app_warning, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Encodes the store link as a QR matrix requested at 500 by 500 and turns it into a bitmap.
     * Returns null when the encoder throws IllegalArgumentException.
     */
    private fun generateQrCode(): Bitmap? {
        val width = 500
        val height = 500

        val matrix = try {
            MultiFormatWriter().encode(
                "https://apps.apple.com/app/example-app/idYOUR_APP_ID", BarcodeFormat.QR_CODE, width, height, null
            )
        } catch (e: IllegalArgumentException) {
            return null
        }

        val pixelMatrixWidth = matrix.getWidth()
        val pixelMatrixHeight = matrix.getHeight()

        // Pixels are stored row by row, so (x, y) sits at y * width + x. In a 500-wide matrix, (3,
        // 2) lands at index 1003.
        val pixelMatrix = IntArray(pixelMatrixWidth * pixelMatrixHeight)

        for (y in 0 until pixelMatrixHeight) {
            val offset = y * pixelMatrixWidth

            for (x in 0 until pixelMatrixWidth) {
                // Set modules become opaque black and unset ones opaque white, so the code keeps a
                // white background whatever the card tint.
                pixelMatrix[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(
            pixelMatrixWidth,
            pixelMatrixHeight,
            Bitmap.Config.ARGB_8888
        )

        bitmap.setPixels(
            pixelMatrix,
            0,
            width,
            0,
            0,
            pixelMatrixWidth,
            pixelMatrixHeight
        )
        return bitmap
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DetailCardBinding2.inflate(inflater, container, false)

        val cardView = binding!!.cardView

        cardView.setOnClickListener { this.onOpenClicked(it) }

        val context = inflater.context

        // Resolved from the inflater's context, so the tint follows the active theme.
        val backgroundColor = ThemeUtils.resolveThemeAttribute(context, com.google.android.material.R.attr.colorPrimary)

        // Keeps the red, green and blue of colorPrimary but sets alpha to 25 out of 255, so only a
        // faint wash of the theme color shows.
        cardView.setCardBackgroundColor(
            Color.argb(
                10 + 15,
                Color.red(backgroundColor),
                Color.green(backgroundColor),
                Color.blue(backgroundColor)
            )
        )

        try {
            val bitmap = this.generateQrCode()

            Glide.with(binding!!.imageEnd)
                .load(bitmap)
                .apply(LoadOptions.defaults())
                .into(binding!!.imageEnd)
        } catch (ex: WriterException) {
            Log.e("AppleBottomSheetFrag", "Failed to generate QR code.", ex)
        }

        val infoItemView = binding!!.materialCard

        // The info card uses the value from strokeColor() for both its fill and its outline.
        infoItemView.setCardBackgroundColor(strokeColor())
        infoItemView.setStrokeColor(strokeColor())

        return binding!!.root
    }

    companion object
}
