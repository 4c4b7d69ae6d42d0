/*
 * Builds a dialog around a custom layout with one card. When the object is constructed, the card
 * is tinted from the theme accent colour. Tapping the card closes the dialog and opens
 * PlannersActivity, so callers only construct the object and call show().
 */
package app.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import com.afollestad.materialdialogs.*
import com.afollestad.materialdialogs.customview.*
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.settings.PlannersActivity
import app.livedata.ThemeUtils

class PlannerCardDialog(context: Context) {

    private val dialog: MaterialDialog = MaterialDialog(context).apply {
        customView(R.layout.dialog_no_planner, null, true)
        cornerRadius(res = R.dimen.radius_dialog)
    }

    init {
        val contentView = dialog.getCustomView()
        contentView.visibility = View.VISIBLE

        val cardRipple = contentView.findViewById<CardView>(R.id.card_ripple)

        @ColorInt val accentColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorAccent)
        // The card keeps the accent's red, green and blue but uses alpha 25 of 255 (about 10%
        // opacity), giving a faint tint instead of a solid accent fill.
        cardRipple.setCardBackgroundColor(Color.argb(25, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)))
        cardRipple.setOnClickListener {
            // The dialog is dismissed before the activity starts, so it is not left open behind
            // the new screen.
            dialog.dismiss()
            context.startActivity(Intent(context, PlannersActivity::class.java))
        }
    }

    fun show() {
        dialog.show()
    }
}
