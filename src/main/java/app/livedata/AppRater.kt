/*
 * Counts app launches in private preferences and stores the first launch time, then shows a rating
 * prompt once both thresholds are met. Choosing never or rate sets the dontshowagain flag, after
 * which maybeShowRatingDialog returns before counting anything.
 */
package app.livedata

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import zalbevik.android.gradehelper.R

/**
 *
 * Ask the user to rate the app after 3 days/5 uses
 */
object AppRater {

    fun maybeShowRatingDialog(context: Context) {
        val prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        if (prefs.getBoolean("dontshowagain", false)) {
            return
        }

        // This editor is also handed to the dialog, whose buttons later put the flag and commit
        // through it.
        val editor = prefs.edit()

        // Increment launch counter
        val launchCount = prefs.getLong("launch_count", 0) + 1
        editor.putLong("launch_count", launchCount)

        // Get date of first launch
        var dateFirstLaunch = prefs.getLong("date_firstlaunch", 0)
        // A stored 0 means no first launch was recorded, so the current time is saved once.
        if (dateFirstLaunch == 0L) {
            dateFirstLaunch = System.currentTimeMillis()
            editor.putLong("date_firstlaunch", dateFirstLaunch)
        }

        // Wait at least 3 days before opening
        if (launchCount >= 5) {
            // 3*24*60*60*1000 is 259,200,000 ms, which still fits in Int. A fifth launch on day
            // one shows nothing, but the count keeps growing, so the first launch after day three
            // shows the dialog.
            if (System.currentTimeMillis() >= dateFirstLaunch + 3 * 24 * 60 * 60 * 1000) {
                showRatingDialog(context, editor)
            }
        }

        editor.apply()
    }

    private fun showRatingDialog(context: Context, editor: SharedPreferences.Editor) {
        val dialog = MaterialDialog(context)
        dialog.cornerRadius(null, R.dimen.dialog_corner_radius)
        dialog.title(R.string.app_rater_title)
        dialog.message(R.string.app_rater_message)
        // Because auto-dismiss is off, each button handler dismisses the dialog itself. The
        // not-now button leaves the flag unset, so the prompt returns on the next launch.
        dialog.noAutoDismiss()
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        // Never ask again
        dialog.neutralButton(R.string.app_rater_never) {
            editor.putBoolean("dontshowagain", true)
            editor.commit()
            it.dismiss()
        }
        // Ask again later
        dialog.negativeButton(R.string.app_rater_not_now) { it.dismiss() }
        // Open the store page
        dialog.positiveButton(R.string.app_rater_rate) {
            editor.putBoolean("dontshowagain", true)
            editor.commit()

            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")))

            it.dismiss()
        }

        dialog.show()
    }
}
